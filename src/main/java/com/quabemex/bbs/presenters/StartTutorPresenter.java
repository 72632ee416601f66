/*
 * Runs a paged onboarding tutorial: birth date, gender, search target and an optional first
 * announcement. onPageChanged closes the page being left and opens the new one, and each page's
 * change handler decides whether moving on is enabled. Finishing with empty text returns the
 * search form filled from the UserModel singleton. Finishing with text first asks for an email,
 * then posts the new-announce form and returns the search form after a success or after an API
 * blocker is fixed. Both forms come from the launching intent and also get the chosen target
 * written into their "lookFor" selector.
 */
package com.quabemex.bbs.presenters;

import android.app.Activity;
import android.content.Intent;

import com.quabemex.bbs.activity.StartTutorActivity;
import com.quabemex.bbs.controller.actions.ActionDataListener;
import com.quabemex.bbs.controller.actions.ActionsManager;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.FormBuilderData;
import com.quabemex.bbs.controller.actions.data.MessageData;
import com.quabemex.bbs.controller.analytics.AnalyticsEventsListener;
import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.controller.api.formbuilder.fields.Field;
import com.quabemex.bbs.controller.api.formbuilder.fields.SelectorField;
import com.quabemex.bbs.controller.api.formbuilder.fields.Variant;
import com.quabemex.bbs.controller.error.BlockersController;
import com.quabemex.bbs.controller.settings.UserModelAdapter;
import com.quabemex.bbs.helpers.TutorialHelper;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.UserModel;
import com.quabemex.bbs.model.api.announces.AnnounceAddData;
import com.quabemex.bbs.view.tutorial.DatingSelector;

import java.util.Calendar;
import java.util.Date;

public class StartTutorPresenter extends ActivityPresenter<StartTutorActivity> {

    private static final String TAG = StartTutorPresenter.class.getSimpleName();


    /**
     * Variant keys of the "lookFor" selector that injectTargetToForm matches against.
     */
    private static final String API_GENDER_MALE = "1";
    private static final String API_GENDER_FEMALE = "2";
    private static final String API_GENDER_COUPLE = "3";

    private static final int MIN_AGE = 18;
    /**
     * Upper limit on the trimmed announce text length; there is no lower limit beyond the finish
     * button needing non-blank text.
     */
    private static final int ANNOUNCE_MAX_LENGTH = 1000;

    private UserModelAdapter mSettingsAdapter = new UserModelAdapter();
    /**
     * Latest acceptable birth time in milliseconds, computed once on attach.
     */
    private long mMinValidTime;
    private Date mBirthDate = null;
    /**
     * Zero means no target has been chosen yet, which keeps the next page disabled on the search
     * page.
     */
    private int mSearchTarget = 0;
    private FormBuilder mSearchForm = null;
    private FormBuilder mNewAnnounceForm = null;
    /**
     * Index of the page currently shown, starting at 0; onPageChanged reads it as the page being
     * left before overwriting it.
     */
    private int mCurrentPage;

    public UserModel getModel() {
        return UserModel.getInstance();
    }

    @Override
    protected void onPresenterAttached() {
        // The cutoff is the attach moment moved back 18 years, so any birth date at or before that
        // instant counts as at least 18.
        Calendar mincal = Calendar.getInstance();
        mincal.setTime(new Date());
        mincal.add(Calendar.YEAR, -MIN_AGE);
        mMinValidTime = mincal.getTime().getTime();

        // The model's birth date may be null; setBirthDate then shows it and disables the next
        // page.
        mBirthDate = getModel().getBirthDate();
        setBirthDate(mBirthDate);

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // Either form stays null when its extra is missing; showFeed checks the search form
            // for null before filling it.
            mSearchForm = intent.getParcelableExtra("com.quabemex.bbs.tutor.form");
            mNewAnnounceForm = intent.getParcelableExtra("com.quabemex.bbs.tutor.new_announce.form");
        }

    }

    private void setBirthDate(Date birthDate) {
        getView().showBirthDate(birthDate);
        onBirthDateChanged(birthDate);
    }

    /**
     * Only a valid date is stored. For example, a date one day before the cutoff gives a
     * difference of 86400000 ms, which is at least 0, so next is enabled; a date 1 ms after the
     * cutoff gives -1, so next is disabled and the previously stored date is kept.
     */
    public void onBirthDateChanged(Date selectedTime) {
        if (selectedTime != null && mMinValidTime - selectedTime.getTime() >= 0) {
            getView().setNextPageEnabled(true);
            mBirthDate = selectedTime;
        } else {
            getView().setNextPageEnabled(false);
        }
    }

    /**
     * The page being left is handled before the new page is opened, and mCurrentPage is updated
     * last so the first switch still sees the old page. The gender and search pages need no work
     * when closed.
     */
    public void onPageChanged(int position){
        switch (mCurrentPage) {
            case StartTutorActivity.PAGE_BIRTHDATE:
                onBirthDatePageClosed();
                break;
            case StartTutorActivity.PAGE_GENDER:
                break;
            case StartTutorActivity.PAGE_SEARCH:
                break;
            case StartTutorActivity.PAGE_NEW_ANNOUNCE:
                onNewAnnouncePageClosed();
                break;
            default:
                break;
        }

        switch (position) {
            case StartTutorActivity.PAGE_BIRTHDATE:
                onBirthDatePageOpened();
                break;
            case StartTutorActivity.PAGE_GENDER:
                onGenderPageOpened();
                break;
            case StartTutorActivity.PAGE_SEARCH:
                onSearchTargetPageOpened();
                break;
            case StartTutorActivity.PAGE_NEW_ANNOUNCE:
                onNewAnnouncePageOpened();
                break;
            default:
                break;
        }
        mCurrentPage = position;
    }

    private void onNewAnnouncePageClosed() {
        getView().showFinishButton(false);
        getView().hideInput();
    }

    /**
     * Re-runs text validation on the current text so the finish button, counter and next state
     * match it as soon as the page appears.
     */
    private void onNewAnnouncePageOpened() {
        getView().showInput();
        onNewAnnounceTextChanged(getView().getAnnounceText());
    }

    /**
     * Preselects the model's gender in the view; an unknown gender goes through
     * onGenderChanged(0), which disables next.
     */
    private void onGenderPageOpened() {
        if (getModel().getGender().equals(UserModel.GENDER_MALE)) {
            getView().setGender(DatingSelector.V_MALE);
            onGenderChanged(DatingSelector.V_MALE);
        } else if (getModel().getGender().equals(UserModel.GENDER_FEMALE)) {
            getView().setGender(DatingSelector.V_FEMALE);
            onGenderChanged(DatingSelector.V_FEMALE);
        } else {
            onGenderChanged(0);
        }
    }

    private void onSearchTargetPageOpened(){
        onSearchTargetChanged(mSearchTarget);
    }

    /**
     * Persists the last valid birth date, not necessarily what the picker currently shows.
     */
    private void onBirthDatePageClosed(){
        getModel().setBirthDate(mBirthDate);
        getModel().save();
    }

    private void onBirthDatePageOpened(){
        setBirthDate(getModel().getBirthDate());
    }

    /**
     * Only male and female are accepted here; any other value, V_COUPLE included, leaves the model
     * gender unchanged and disables next, though the model is still saved.
     */
    public void onGenderChanged(int gender) {
        boolean isNextPageEnabled = false;
        switch (gender) {
            case DatingSelector.V_MALE:
                getModel().setGender(UserModel.GENDER_MALE);
                isNextPageEnabled = true;
                break;
            case DatingSelector.V_FEMALE:
                getModel().setGender(UserModel.GENDER_FEMALE);
                isNextPageEnabled = true;
                break;
            default:
                break;
        }

        getView().setNextPageEnabled(isNextPageEnabled);
        getModel().save();
    }

    /**
     * The target is stored even when it is 0, but it is pushed back to the view only when a real
     * target was chosen.
     */
    public void onSearchTargetChanged(int target) {
        boolean isNextPageEnabled = target != 0;
        getView().setNextPageEnabled(isNextPageEnabled);
        mSearchTarget = target;
        if (target != 0) {
            getView().setSearchTarget(mSearchTarget);
        }
    }

    public void onTutorialFinish() {
        // The check uses the untrimmed text, so only a truly empty string skips the announce;
        // whitespace-only text goes on to the email dialog.
        if (getView().getAnnounceText().isEmpty()) {
            AnalyticsEventsListener.getInstance().onTutorialFinishSkipped();
            showFeed();
        } else {
            addNewAnnounce();
        }
    }

    private void addNewAnnounce() {
        getView().showEditEmailDialog(getModel().getEmail());
    }

    /**
     * The email is saved to the model before the announce is posted, so updateFormByModel can copy
     * it into the form.
     */
    public void onEmailChanged(String email) {
        getModel().setEmail(email);
        getModel().save();
        addNewAnnounce(getView().getAnnounceText());
    }

    /**
     * Translates the selector value into an API key and single-selects every "lookFor" variant
     * with that key. An unknown target returns early, and a field that is not a SelectorField is
     * left as it was.
     */
    private void injectTargetToForm(FormBuilder form, int target) {
        String lookForValue;

        switch (target) {
            case DatingSelector.V_MALE:
                lookForValue = API_GENDER_MALE;
                break;
            case DatingSelector.V_FEMALE:
                lookForValue = API_GENDER_FEMALE;
                break;
            case DatingSelector.V_COUPLE:
                lookForValue = API_GENDER_COUPLE;
                break;
            default:
                return;
        }

        Field field = form.getField("lookFor");

        if (field instanceof SelectorField) {
                SelectorField selectorField = (SelectorField) field;
                for (Variant variant : selectorField.getVariants()) {
                    if (variant.getKey().equals(lookForValue))
                        selectorField.singleSelect(variant);
                }
        }
    }

    /**
     * Fills the search form from the model and the chosen target, then returns it with RESULT_OK;
     * the extra is null when no search form was passed in.
     */
    private void showFeed() {
        if (mSearchForm != null) {
            mSettingsAdapter.updateFormByModel(mSearchForm, getModel());
            injectTargetToForm(mSearchForm, mSearchTarget);
        }
        getView().hideInput();
        Intent intent = new Intent();
        intent.putExtra("com.quabemex.bbs.tutor.form", mSearchForm);
        getView().setResult(Activity.RESULT_OK, intent);
        getView().finish();
    }

    /**
     * Trimming happens before the check, so 1005 characters that include 10 surrounding spaces
     * trim to 995 and are valid.
     */
    private boolean isAnnounceTextValid(final String text) {
        String trimmed = text.trim();
        return trimmed.length() <= ANNOUNCE_MAX_LENGTH;
    }

    /**
     * The counter shows the untrimmed length. Blank text hides the finish button but keeps next
     * enabled, because the announce is optional. Otherwise the error flag and next depend on the
     * 1000-character limit.
     */
    public void onNewAnnounceTextChanged(String text) {

        boolean canEnableButton = text.trim().length() > 0;
        boolean isAnnounceTextValid = isAnnounceTextValid(text);

        getView().showAnnounceTextLength(text.length(), ANNOUNCE_MAX_LENGTH);
        getView().showFinishButton(canEnableButton);

        if (!canEnableButton) {
            getView().setNextPageEnabled(true);
        } else {
            getView().showAnnounceTextError(!isAnnounceTextValid);
            getView().setNextPageEnabled(isAnnounceTextValid);
        }
    }

    /**
     * The form is filled from the model, then with the description by TutorialHelper, then with
     * the target. The receiver is registered before the post action is fired.
     */
    private void addNewAnnounce(String description) {
        mSettingsAdapter.updateFormByModel(mNewAnnounceForm, getModel());
        TutorialHelper.getInstance().updateNewAnnounceForm(mNewAnnounceForm, description);
        injectTargetToForm(mNewAnnounceForm, mSearchTarget);

        registerReceiver(mPostFormListener, "com.quabemex.bbs.post.add.announce.form");
        ActionsManager.getsInstance().doAction("com.quabemex.bbs.post.add.announce.form",
                new FormBuilderData(mNewAnnounceForm));
    }

    private ActionDataListener<AnnounceAddData> mPostFormListener
            = new ActionDataListener<AnnounceAddData>(AnnounceAddData.class) {

        public int onActionSuccess(AnnounceAddData data) {
            QuabemexLogger.getInstance().log(TAG, "On post form success");
            onAddAnnounceSuccess(data.getMessage());
            return RESULT_PROCESSED;
        }

        @Override
        public int onActionFail(ActionData data) {

            QuabemexLogger.getInstance().log(TAG, "On post form fail");

            // Blocker failures are recorded as PostForm, so that onBlockerFixed(action) can post
            // the form again once the blocker is fixed.
            if (haveApiBlocker(data)) {
                onBlockerFixRequest(BasicAction.PostForm);
                fixApiBlocker(mView, data);
                return RESULT_PROCESSED;
            }

            onAddError(data);
            return RESULT_PROCESSED;
        }

        @Override
        protected BlockersController.Listener getBlockerListener() {
            return getDefaultBlockerListener();
        }
    };

    /**
     * Failure data of type FormBuilderData shows nothing here. MessageData supplies a title and
     * message for the error dialog, and any other type shows the dialog without them.
     */
    private void onAddError(ActionData data){
        if (!(data instanceof FormBuilderData)) {
            onAddMessageError((data instanceof MessageData ? (MessageData) data : null));
        }
    }

    private void onAddMessageError(MessageData errorData) {

        if (errorData != null) {
            mView.setMessageData(errorData.getTitle(), errorData.getMessage());
        }
        onAddError();
    }

    private void onAddError() {
        QuabemexLogger.getInstance().log(TAG, "Post error");
        mView.showErrorDialog();
    }

    /**
     * With a server message the success dialog is shown, and its OK leads to showFeed through
     * onSuccessDialogOk; without one the feed is returned at once.
     */
    private void onAddAnnounceSuccess(MessageData message) {

        AnalyticsEventsListener.getInstance().onTutorialAddAnnounce();
        if (message != null) {
            getView().showSuccessDialog(message.getTitle(), message.getMessage());
        } else {
            showFeed();
        }
    }

    /**
     * A fixed blocker with no action recorded ends the tutorial by returning the search form.
     */
    @Override
    protected void onBlockerFixed() {
        showFeed();
    }

    /**
     * Only PostForm is handled: it re-posts using the text currently in the view, so edits made
     * meanwhile are included.
     */
    @Override
    protected void onBlockerFixed(BasePresenter.BasicAction action) {
        switch (action) {
            case PostForm:
                addNewAnnounce(getView().getAnnounceText());
                break;
        }
    }

    public void onAgreementClick() {
        openAgreementActivity();
    }
    
    /**
     * Back moves one page back except on page 0, where the tutorial closes with RESULT_CANCELED.
     */
    public void onBackPressed() {
        if (mCurrentPage > 0) {
            getView().showPrevPage();
        } else {
            getView().setResult(Activity.RESULT_CANCELED);
            getView().finish();
        }
    }

    public void onSuccessDialogOk() {
        showFeed();
    }

    public void onErrorDialogOk() {

    }

    /**
     * Invalid text always shows the error state whatever the focus; valid text switches between
     * the focused and normal states.
     */
    public void onNewAnnounceTextViewFocusChanged(boolean hasFocus) {
        if (isAnnounceTextValid(getView().getAnnounceText())) {
            getView().setTextInputState(hasFocus ? StartTutorActivity.TEXT_INPUT_STATE_FOCUSED : StartTutorActivity.TEXT_INPUT_STATE_NORMAL);
        } else {
            getView().setTextInputState(StartTutorActivity.TEXT_INPUT_STATE_ERROR);
        }
    }
}
