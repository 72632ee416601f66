/*
 * Drives the first-run tutorial from a first start with its switch property on, then checks each
 * page's gate (birth date, gender, dating target, announce text), the email dialog for a posted
 * announce, and what the tutorial hands back to the launch screen. Every test calls startTutorial
 * first, since it sets mLaunch and mTutor, which the other helpers read. returnToLaunch passes the
 * tutorial's result to the launch activity, which then opens the feed. forgetUser runs after each
 * test and resets the shared user fields the tutorial fills.
 */
package com.quabemex.bbs;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quabemex.bbs.activity.AgreementActivity;
import com.quabemex.bbs.activity.LaunchActivity;
import com.quabemex.bbs.activity.MainActivity;
import com.quabemex.bbs.activity.SearchParamsActivity;
import com.quabemex.bbs.activity.StartTutorActivity;
import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.controller.api.formbuilder.fields.SelectorField;
import com.quabemex.bbs.model.UserModel;
import com.quabemex.bbs.view.inputs.DatePicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import bbs.stub.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** §17: the first-run tutorial, shown on a first start when the remote config says so. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTutorialTest extends AppTest {

    /**
     * Set to "true" only around the launch in startTutorial, and cleared again both there and
     * after each test.
     */
    private static final String TUTORIAL_SHOW = "firebase.remoteconfig.Tutorial_Show";

    /**
     * The launch activity must be kept to receive the tutorial's result through
     * Device.returnResult.
     */
    private LaunchActivity mLaunch;
    private StartTutorActivity mTutor;

    @After
    public void forgetUser() {
        // Cleared here too, as a test that fails inside startTutorial never reaches its own clear.
        System.clearProperty(TUTORIAL_SHOW);
        // UserModel is a singleton that outlives a test, so the birth date, gender and email the
        // tutorial stored are reset here.
        UserModel.getInstance().setBirthDate(null);
        UserModel.getInstance().setGender("");
        UserModel.getInstance().setEmail("");
    }

    @Test
    public void tutorialWithAnnounceAsksEmailPostsItAndOpensFeed() {
        startTutorial();
        View next = mTutor.findViewById(R.id.bottom_points_nav_next_btn);
        // Next stays disabled until a birth date is chosen, and the first page has no Back button.
        assertFalse(next.isEnabled());
        assertEquals(View.GONE, mTutor.findViewById(R.id.bottom_points_nav_back_btn).getVisibility());
        Spanned agreement = (Spanned) ((TextView) mTutor.findViewById(R.id.agreement_text)).getText();
        // Calls onClick on the first clickable span with the text view; it must open the agreement
        // screen.
        agreement.getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(mTutor.findViewById(R.id.agreement_text));
        assertTrue(Device.screen(Device.follow(AgreementActivity.class)).contains("By using this app you agree"));

        // Calendar.MAY is the zero-based month 4, so the wheels read 17 May 1990.
        Taps.turn((NumberPicker) mTutor.findViewById(R.id.date_dialog_year), 1990);
        Taps.turn((NumberPicker) mTutor.findViewById(R.id.date_dialog_month), Calendar.MAY);
        Taps.turn((NumberPicker) mTutor.findViewById(R.id.date_dialog_day), 17);
        Taps.click(next);
        // Next is disabled again on the gender page until a variant is tapped.
        assertFalse(next.isEnabled());
        // Variant tags are the keys that reach the server: gender tag 1 becomes iAm "1" and dating
        // tag 2 becomes lookFor "2".
        Taps.click(variant(R.id.gender_selector, 1));
        Taps.click(next);
        Taps.click(variant(R.id.dating_selector, 2));
        Taps.click(next);

        ViewGroup dots = mTutor.findViewById(R.id.bottom_points_nav_points_container);
        // Four dots for four pages; only the fourth, the current text page, is enabled.
        assertEquals(4, dots.getChildCount());
        assertTrue(dots.getChildAt(3).isEnabled() && !dots.getChildAt(2).isEnabled() && !dots.getChildAt(0).isEnabled());
        EditText text = mTutor.findViewById(R.id.new_announce_tv);
        // A char array is all '\0', so replacing it gives 1001 letters, one over the limit: the
        // counter reads "1001 / 1000" and Next turns off.
        text.setText(new String(new char[1001]).replace('\0', 'a'));
        assertTrue(Device.screen(mTutor).contains("1001 / 1000"));
        assertFalse(next.isEnabled());
        text.setText("Sailor on shore leave, fond of old maps. Looking for a woman to walk the harbour with.");
        // With text present the Next button is labelled "Start".
        Device.tap(mTutor, "Start");

        EditText email = Taps.dialog(mTutor, "StartTutorActivity").getDialog().findViewById(R.id.dialog_text_edit_field);
        // An address without a dot in its domain keeps Save disabled; the full address below
        // enables it.
        email.setText("sailor@mail");
        assertFalse(Taps.dialog(mTutor, "StartTutorActivity").getDialog().findViewById(R.id.confirm_ok_btn_group).isEnabled());
        email.setText("sailor.tutorial@mail.example");
        Device.tap(mTutor, "Save");
        Taps.dialog(mTutor, "messagedialog");
        assertTrue(Device.screen(mTutor).contains("We have sent a link to sailor.tutorial@mail.example."));
        Device.tap(mTutor, "Got it");

        // Finds the announce the tutorial posted on the stub server by its email; if several
        // match, the last one wins.
        State.Announce posted = null;
        for (State.Announce a : Device.server().state.announceList()) {
            if ("sailor.tutorial@mail.example".equals(a.email)) {
                posted = a;
            }
        }
        assertNotNull(posted);
        assertTrue(posted.text.startsWith("Sailor on shore leave"));
        assertEquals("1", posted.iAm);
        assertEquals("2", posted.lookFor);
        // The day picked, on a device east of UTC (see the pom)
        assertEquals("1990-05-17", posted.birthday);
        // The posted announce gets a generated six-character password.
        assertEquals(6, posted.password.length());

        MainActivity main = returnToLaunch();
        assertTrue(Device.screen(main).contains("Woman 24 years old, looking for Man"));
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // Tab 1 is the profile, which loads the user's own announce.
        Device.waitUntil("my announce on the profile", () -> Device.screen(main).contains("Sailor on shore leave"));
        assertEquals("m", UserModel.getInstance().getGender());
    }

    @Test
    public void tutorialPagesCheckAgeAndTextAndNoAnnounceReturnsSearchFormWithTarget() {
        startTutorial();
        View next = mTutor.findViewById(R.id.bottom_points_nav_next_btn);
        Calendar eighteen = Calendar.getInstance();
        eighteen.add(Calendar.YEAR, -18);
        eighteen.add(Calendar.MINUTE, -1);
        // One day after the eighteenth birthday minus a minute is still under 18, so Next stays
        // off; null is refused too, while the exact date below enables it.
        mTutor.getPresenter().onBirthDateChanged(new Date(eighteen.getTimeInMillis() + 24L * 3600 * 1000));
        assertFalse(next.isEnabled());
        mTutor.getPresenter().onBirthDateChanged(null);
        assertFalse(next.isEnabled());
        mTutor.getPresenter().onBirthDateChanged(eighteen.getTime());
        assertTrue(next.isEnabled());
        Taps.click(next);
        Taps.click(variant(R.id.gender_selector, 2));
        Taps.click(next);
        Taps.click(variant(R.id.dating_selector, 1));
        Taps.click(next);

        EditText text = mTutor.findViewById(R.id.new_announce_tv);
        // 1000 letters plus three trailing spaces still enable Next as "Start", so trailing blanks
        // don't count toward the limit.
        text.setText(new String(new char[1000]).replace('\0', 'b') + "   ");
        assertTrue(next.isEnabled());
        assertEquals("Start", ((TextView) next).getText().toString());
        // Text of only spaces counts as no announce: Next keeps its "Next" label.
        text.setText("   ");
        assertTrue(next.isEnabled());
        assertEquals("Next", ((TextView) next).getText().toString());
        text.setText("");
        // With empty text Next finishes the tutorial with RESULT_OK and a search form built from
        // the taps: iAm "2", lookFor "1".
        Taps.click(next);

        assertEquals(Activity.RESULT_OK, shadowOf(mTutor).getResultCode());
        FormBuilder search = shadowOf(mTutor).getResultIntent().getParcelableExtra("com.quabemex.bbs.tutor.form");
        assertEquals("2", ((SelectorField) search.getField("iAm")).getSelectedVariant().getKey());
        assertEquals("1", ((SelectorField) search.getField("lookFor")).getSelectedVariant().getKey());
        MainActivity main = returnToLaunch();
        RecyclerView feed = main.findViewById(R.id.announces_feed_fragment_listview);
        assertTrue(feed.getAdapter().getItemCount() > 0);
        assertTrue(Device.screen(main).contains("Man 34 years old, looking for Woman"));
        assertFalse(Device.screen(main).contains("looking for Man"));
    }

    @Test
    public void lastMonthOnTheWheelIsDecember() {
        startTutorial();
        NumberPicker month = mTutor.findViewById(R.id.date_dialog_month);
        Taps.turn((NumberPicker) mTutor.findViewById(R.id.date_dialog_year), 1990);
        // The wheel's highest month must map to Calendar.DECEMBER.
        Taps.turn(month, month.getMaxValue());
        Taps.turn((NumberPicker) mTutor.findViewById(R.id.date_dialog_day), 17);
        assertEquals(new GregorianCalendar(1990, Calendar.DECEMBER, 17).getTime(),
                ((DatePicker) mTutor.findViewById(R.id.date_picker)).getDate());
    }

    @Test
    public void backOnFirstPageCancelsTutorialToSearchParameters() {
        startTutorial();
        mTutor.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mTutor).getResultCode());
        // A cancelled tutorial leads the launch screen to the search form with its back action
        // disabled.
        Device.returnResult(mLaunch, mTutor, StartTutorActivity.TUTORIAL_REQUEST_CODE);
        SearchParamsActivity search = Device.follow(SearchParamsActivity.class);
        Intent intent = search.getIntent();
        assertTrue(intent.getBooleanExtra("bbs.extra.disable.back.action", false));
    }

    /** A first start with the tutorial switched on, up to its first page. */
    private void startTutorial() {
        // The property must be set before the launch; it is cleared once the tutorial is up so
        // later launches in the test don't see it.
        System.setProperty(TUTORIAL_SHOW, "true");
        mLaunch = Device.launch(LaunchActivity.class, null);
        Device.waitUntil("the Play services dialog", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().cancel();
        mTutor = Device.follow(StartTutorActivity.class);
        System.clearProperty(TUTORIAL_SHOW);
        assertEquals(StartTutorActivity.TUTORIAL_REQUEST_CODE,
                shadowOf(mLaunch).getNextStartedActivityForResult().requestCode);
    }

    private View variant(int selector, int tag) {
        // Variants carry their number as a string tag inside the selector's container.
        return ((ViewGroup) mTutor.findViewById(selector).findViewById(R.id.variants_container)).findViewWithTag(String.valueOf(tag));
    }

    private MainActivity returnToLaunch() {
        // The tutorial must have finished before its result is handed back, then the wait lasts
        // until the feed's loading view hides.
        assertTrue(mTutor.isFinishing());
        Device.returnResult(mLaunch, mTutor, StartTutorActivity.TUTORIAL_REQUEST_CODE);
        MainActivity main = Device.follow(MainActivity.class);
        Device.waitUntil("the feed", () -> main.findViewById(R.id.feed_loading_view).getVisibility() != View.VISIBLE);
        return main;
    }
}
