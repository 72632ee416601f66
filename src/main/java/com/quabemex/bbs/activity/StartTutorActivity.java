/*
 * A four-page onboarding screen collects a birth date, a gender, a search target and a first
 * announcement text. It passes every user edit and navigation event to its StartTutorPresenter and
 * offers setters the presenter calls to update the views. initView must run first: it sets the
 * layout and builds the pages through initPager, and only then attaches listeners, because the
 * picker, selector and text fields stay null until initPager assigns them. Page changes arrive
 * from BottomPointNavigation's onChange, which moves the ViewPager and then notifies the
 * presenter. Finishing, back presses, dialog buttons and email edits also go to the presenter.
 */
package com.quabemex.bbs.activity;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quabemex.bbs.R;
import com.quabemex.bbs.presenters.StartTutorPresenter;
import com.quabemex.bbs.view.dialogs.BBSFragmentDialog;
import com.quabemex.bbs.view.dialogs.EmailEditDialog;
import com.quabemex.bbs.view.formbuilder.dialogs.ApiResponseDialog;
import com.quabemex.bbs.view.inputs.DatePicker;
import com.quabemex.bbs.view.tutorial.BottomPointNavigation;
import com.quabemex.bbs.view.tutorial.DatingGenderSelector;
import com.quabemex.bbs.view.tutorial.DatingSelector;
import com.quabemex.bbs.view.tutorial.TutorialViewPager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("ResourceType")
public class StartTutorActivity extends BBSActivity<StartTutorPresenter> implements BottomPointNavigation.Listener {

    public static final String INTENT_EXTRA_FORM = "com.quabemex.bbs.tutor.form";
    public static final String INTENT_EXTRA_ADD_ANNOUNCE_FORM = "com.quabemex.bbs.tutor.new_announce.form";

    /**
     * Page indices match the order in which initPager adds the views, so PAGE_NEW_ANNOUNCE (3) is
     * the last page.
     */
    public static final int PAGE_BIRTHDATE = 0;
    public static final int PAGE_GENDER = 1;
    public static final int PAGE_SEARCH = 2;
    public static final int PAGE_NEW_ANNOUNCE = 3;
    public static final int TUTORIAL_REQUEST_CODE = 69;

    private static final String TAG = StartTutorActivity.class.getSimpleName();
    /**
     * Underline states for the announcement input; the TextInputState annotation below limits
     * callers to these three values, and setTextInputState maps each one to a color.
     */
    public static final int TEXT_INPUT_STATE_NORMAL = 0;
    public static final int TEXT_INPUT_STATE_FOCUSED = 1;
    public static final int TEXT_INPUT_STATE_ERROR = 2;
    private BottomPointNavigation mBottomPointNavigation;
    private ViewPager mPager;
    private DatePicker mDatePicker;
    private DatingGenderSelector mDatingGenderSelector;
    private TextView mNewAnnounceLength;
    private DatingSelector mDatingSelector;
    private EditText mNewAnnounceText;
    /**
     * Resolved once in initView and read by showAnnounceTextError and setTextInputState, so
     * neither should run before initView.
     */
    private int mErrorColor;
    private int mNormalColor;
    private int mFocusedColor;
    private View mNewAnnounceUnderline;

    @Override
    protected StartTutorPresenter createPresenter() {
        return new StartTutorPresenter();
    }

    /**
     * Each page is inflated with the pager as parent but attachToRoot false, so it gets the
     * pager's layout params while the adapter does the adding. The child views are stored in
     * fields here, and initView uses them right after this returns.
     */
    private void initPager(ViewPager viewPager) {

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        List<View> pages = new ArrayList<>();

        ViewGroup birthdate = (ViewGroup) layoutInflater.inflate(R.layout.start_tutorial_birthdate_layout, viewPager, false);
        mDatePicker = (DatePicker) birthdate.findViewById(R.id.date_picker);
        // The agreement link sits on the birth date page, so it is wired while that page is built.
        initAgreementButton((TextView) birthdate.findViewById(R.id.agreement_text));
        pages.add(birthdate);

        ViewGroup gender = (ViewGroup) layoutInflater.inflate(R.layout.start_tutorial_gender_layout, viewPager, false);
        mDatingGenderSelector = (DatingGenderSelector) gender.findViewById(R.id.gender_selector);
        pages.add(gender);

        ViewGroup search = (ViewGroup) layoutInflater.inflate(R.layout.start_tutorial_search_layout, viewPager, false);
        mDatingSelector = (DatingSelector) search.findViewById(R.id.dating_selector);
        pages.add(search);

        ViewGroup newAnnounce = (ViewGroup) layoutInflater.inflate(R.layout.start_tutorial_add_announce_layout, viewPager, false);
        mNewAnnounceText = (EditText) newAnnounce.findViewById(R.id.new_announce_tv);
        mNewAnnounceLength = (TextView) newAnnounce.findViewById(R.id.new_announce_length);
        mNewAnnounceUnderline = newAnnounce.findViewById(R.id.new_announce_tv_underline);

        // List order defines the page index and must match the PAGE_* constants.
        pages.add(newAnnounce);

        TutorialViewPager.SimpleViewAdapter pagerAdapter = new TutorialViewPager.SimpleViewAdapter(pages);
        viewPager.setAdapter(pagerAdapter);

    }

    @Override
    protected void initView() {
        // The content view must be set before the findViewById calls below, which would otherwise
        // find nothing.
        setContentView(R.layout.start_tutor_layout);

        mErrorColor = ContextCompat.getColor(this, R.color.app_error_color);
        mNormalColor = ContextCompat.getColor(this, R.color.app_divider_normal_color);
        mFocusedColor = ContextCompat.getColor(this, R.color.app_normal_color);


        mBottomPointNavigation = (BottomPointNavigation) findViewById(R.id.bottom_navigation);
        mBottomPointNavigation.setListener(this);
        mPager = (ViewPager) findViewById(R.id.viewpager);
        // Must come before the listener registrations below, since initPager assigns the fields
        // they use.
        initPager(mPager);

        mDatePicker.setListener(new DatePicker.Listener() {
            @Override
            public void onChange(Date date) {
                onDateChanged(date);
            }
        });

        // The gender selector takes a DatingSelector.Listener, so both selectors share one
        // callback type but report to different presenter methods.
        mDatingGenderSelector.setListener(new DatingSelector.Listener() {
            @Override
            public void onChanged(int selected) {
                onGenderChanged(selected);
            }
        });

        mDatingSelector.setListener(new DatingSelector.Listener() {
            @Override
            public void onChanged(int selected) {
                onSearchTargetChanged(selected);
            }
        });

        mNewAnnounceText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onNewAnnounceTextViewFocusChanged(hasFocus);
            }
        });

        // Only onTextChanged is used; on each edit it sends the full current text, untrimmed, to
        // the presenter.
        mNewAnnounceText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onAnnounceTextChange();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void onNewAnnounceTextViewFocusChanged(boolean hasFocus) {
        getPresenter().onNewAnnounceTextViewFocusChanged(hasFocus);
    }

    /**
     * Turns the text between the first two underscores of the agreement string into a tappable
     * link and strips every underscore from the shown text. Example: for "Accept _terms_ now",
     * firstUnderscore is 7 and secondUnderscore is 13; once both are removed, "terms" runs from 7
     * to 12, which is secondUnderscore minus one. The index math expects exactly two underscores.
     */
    private void initAgreementButton(final TextView textView) {
        String agreementString = getString(R.string.tutor_birthdate_agreement);
        int firstUnderscore = agreementString.indexOf("_");
        int secondUnderscore = agreementString.indexOf("_", firstUnderscore + "_".length());
        String newString = agreementString.replace("_", "");

        Spannable spannableString = new SpannableString(newString);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onAgreementClick();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The link color is set to the view's own text color before the default drawing
                // applies it, and the underline is removed afterwards, so the link looks like the
                // surrounding text.
                ds.linkColor = textView.getCurrentTextColor();
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, firstUnderscore, secondUnderscore - "_".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setClickable(true);
        textView.setVisibility(View.VISIBLE);
        textView.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpan would never receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the press flash that the link would otherwise show.
        textView.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    private void onAgreementClick() {
        getPresenter().onAgreementClick();
    }

    private void onSearchTargetChanged(int searchTarget) {
        getPresenter().onSearchTargetChanged(searchTarget);
    }

    private void onGenderChanged(int selected) {
        getPresenter().onGenderChanged(selected);
    }

    private void onDateChanged(Date date) {
        getPresenter().onBirthDateChanged(date);
    }

    public void setNextPageEnabled(boolean enabled) {
        mBottomPointNavigation.setEnable(enabled);
    }

    /**
     * Moves the pager first and then informs the presenter, so the presenter sees the pager
     * already on the new page.
     */
    @Override
    public void onChange(int page) {
        setActivePage(page);
        getPresenter().onPageChanged(page);
    }

    /**
     * Moves only the ViewPager and leaves the bottom navigation as is, unlike showPrevPage, which
     * goes through the navigation.
     */
    public void setActivePage(int page) {
        mPager.setCurrentItem(page);
    }

    @Override
    public void onFinish() {
        getPresenter().onTutorialFinish();
    }

    public void showBirthDate(Date date) {
        mDatePicker.setInitialDate(date);
    }

    public void setGender(int genderIndex) {
        mDatingGenderSelector.setValue(genderIndex);
    }

    public void setSearchTarget(int genderIndex) {
        mDatingSelector.setValue(genderIndex);
    }

    /**
     * Example: chars 12 and maxLength 200 show "12 / 200".
     */
    public void showAnnounceTextLength(int chars, int maxLength) {
        mNewAnnounceLength.setText(String.format("%d / %d", chars, maxLength));
    }

    private void onAnnounceTextChange() {
        getPresenter().onNewAnnounceTextChanged(mNewAnnounceText.getText().toString());
    }

    public void showFinishButton(boolean show) {
        mBottomPointNavigation.showFinishButton(show);
    }

    /**
     * Clearing the error sets the underline to the focused color, not the normal one, and returns
     * the counter to the normal divider color.
     */
    public void showAnnounceTextError(boolean show) {
        if (show) {
            mNewAnnounceLength.setTextColor(mErrorColor);
            setTextInputState(TEXT_INPUT_STATE_ERROR);
        } else {
            mNewAnnounceLength.setTextColor(mNormalColor);
            setTextInputState(TEXT_INPUT_STATE_FOCUSED);
        }
    }

    /**
     * Trimmed here, while the text sent on each change is not, so the two can differ by leading or
     * trailing whitespace.
     */
    public String getAnnounceText() {
        return mNewAnnounceText.getText().toString().trim();
    }

    /**
     * The edited value comes back through onEmailChanged to the presenter.
     */
    public void showEditEmailDialog(String email) {
        EmailEditDialog emailEditDialog = EmailEditDialog.newEmailEditDialog(email, getString(R.string.dialog_edit_text_email_description));
        emailEditDialog.setResultListener(new EmailEditDialog.ResultListener() {
            @Override
            public void onValueChanged(String newValue) {
                onEmailChanged(newValue);
            }
        });

        emailEditDialog.show(getSupportFragmentManager(), TAG);
    }

    private void onEmailChanged(String newEmail) {
        getPresenter().onEmailChanged(newEmail);
    }

    /**
     * Focus is requested first so the keyboard targets the announcement field; toggleSoftInput
     * flips the keyboard's state, so a call made while the keyboard is already up hides it.
     */
    public void showInput() {
        mNewAnnounceText.requestFocus();

        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void hideInput() {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // Uses the field's window token, so the keyboard is hidden no matter which view has focus.
        imm.hideSoftInputFromWindow(mNewAnnounceText.getApplicationWindowToken(), 0);
    }

    /**
     * Back is sent to the presenter instead of the default finish, leaving the choice to it, for
     * example calling showPrevPage.
     */
    @Override
    public void onBackPressed() {
        getPresenter().onBackPressed();
    }

    public void showPrevPage() {
        mBottomPointNavigation.goBack();
    }

    /**
     * createDialog comes from BBSActivity, and when it returns null nothing is shown.
     * setCancelable(false) blocks dismissal by back or outside touch, and both OK and cancel lead
     * to the same presenter call; the listener is attached after show.
     */
    public void showErrorDialog() {
        ApiResponseDialog dialog = createDialog(true, true);
        if (null == dialog) { return; }

        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "messagedialog");

        dialog.setListener(new BBSFragmentDialog.DialogListener() {
            @Override
            public void onOk(BBSFragmentDialog dialog) {
                getPresenter().onErrorDialogOk();
            }

            @Override
            public void onCancel(BBSFragmentDialog dialog) {
                getPresenter().onErrorDialogOk();
            }
        });


    }

    /**
     * Same flow as showErrorDialog, except the title and message are passed through setMessageData
     * before the dialog is created.
     */
    public void showSuccessDialog(String responseTitle, String responseMessage) {
        setMessageData(responseTitle, responseMessage);

        ApiResponseDialog dialog = createDialog(false, true);
        if (null == dialog) { return; }

        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "messagedialog");

        dialog.setListener(new BBSFragmentDialog.DialogListener() {
            @Override
            public void onOk(BBSFragmentDialog dialog) {
                getPresenter().onSuccessDialogOk();
            }

            @Override
            public void onCancel(BBSFragmentDialog dialog) {
                getPresenter().onSuccessDialogOk();
            }
        });
    }

    /**
     * Any unknown value falls through to the normal color.
     */
    public void setTextInputState(@TextInputState int state) {
        switch (state) {
            case TEXT_INPUT_STATE_ERROR:
                mNewAnnounceUnderline.setBackgroundColor(mErrorColor);
                break;
            case TEXT_INPUT_STATE_FOCUSED:
                mNewAnnounceUnderline.setBackgroundColor(mFocusedColor);
                break;
            case TEXT_INPUT_STATE_NORMAL:
            default:
                mNewAnnounceUnderline.setBackgroundColor(mNormalColor);
        }
    }

    /**
     * Source-only annotation that lets lint flag setTextInputState calls using values other than
     * the three state constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TEXT_INPUT_STATE_ERROR, TEXT_INPUT_STATE_NORMAL, TEXT_INPUT_STATE_FOCUSED})
    @interface TextInputState {}
}
