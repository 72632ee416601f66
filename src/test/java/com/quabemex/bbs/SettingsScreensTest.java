/*
 * Walks the profile tab's settings pages, the rate prompt, the rules and debug info screens, the
 * web view and the user agreement through Device and Taps. It checks screen text, stored
 * preferences and stub server state. startToProfile leaves the main activity on tab 1 in mMain,
 * and settingsPage and openAnnounce work from it; settingsPage calls startToProfile itself when
 * mMain is still null. BeggarModel counters are set directly and reread through onLoaded to steer
 * when the prompt appears. forgetUser runs after each test and resets the profile and the prompt's
 * counters.
 */
package com.quabemex.bbs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RatingBar;

import com.quabemex.bbs.activity.AddAnnounceActivity;
import com.quabemex.bbs.activity.AgreementActivity;
import com.quabemex.bbs.activity.InfoActivity;
import com.quabemex.bbs.activity.MainActivity;
import com.quabemex.bbs.activity.RejectedAnnounceActivity;
import com.quabemex.bbs.activity.ReplyAnnounceActivity;
import com.quabemex.bbs.activity.SettingsPageActivity;
import com.quabemex.bbs.activity.WebViewActivity;
import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.controller.api.formbuilder.fields.SelectorField;
import com.quabemex.bbs.controller.settings.BBSSettings;
import com.quabemex.bbs.controller.settings.UserModelAdapter;
import com.quabemex.bbs.model.BeggarModel;
import com.quabemex.bbs.model.UserModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * §15 settings pages, §16 rate prompt, §19 info screen, §21 web view, §22 agreement screen: from
 * the profile tab of the main screen after a first start.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest extends AppTest {

    /**
     * Texts of announces in the seeded feed; openAnnounce taps a row by its text, and the rate
     * test opens all three in order.
     */
    private static final String NURSE = "Cheerful nurse who loves long walks by the river. Looking for a kind man to share dinners and bad jokes.";
    private static final String RUNNER = "Runner and tea lover. Looking for a man who is not afraid of early mornings.";
    private static final String BAKER = "Bookworm and weekend baker. Tell me about the last book that made you laugh.";
    /**
     * One day in milliseconds, used to move the first-use timestamp back.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * JUnit makes a new instance for each test, so this is null until startToProfile sets it
     * within the current test.
     */
    private MainActivity mMain;

    /**
     * Without this reset the stored gender, e-mail, birth date, language and prompt counters would
     * carry into the next test's expected screens.
     */
    @After
    public void forgetUser() {
        UserModel.getInstance().setBirthDate(null);
        UserModel.getInstance().setGender("");
        UserModel.getInstance().setEmail("");
        UserModel.getInstance().setAnnounceLang(UserModel.ANNOUNCE_LANG_CURRENT);
        BeggarModel.getInstance().resetAll();
    }

    @Test
    public void personalAndAppSettingsAreSavedPrefillTheAddFormAndReloadTheFeed() {
        ActivityController<SettingsPageActivity> personal = settingsPage("Personal");
        assertEquals("Personal\nGender\nNot set\nAge\nNot set\nE-mail\nNot set", Device.screen(personal.get()));
        Device.tap(personal.get(), "Gender");
        Device.tap(personal.get(), "Woman");
        Device.tap(personal.get(), "Age");
        Dialog date = Taps.dialog(personal.get(), "PersonalSettingsFragment").getDialog();
        // OK stays disabled until a date is turned in.
        assertFalse(date.findViewById(R.id.confirm_ok_btn_group).isEnabled());
        Taps.turn((NumberPicker) date.findViewById(R.id.date_dialog_year), 1985);
        Taps.turn((NumberPicker) date.findViewById(R.id.date_dialog_month), Calendar.MARCH);
        Taps.turn((NumberPicker) date.findViewById(R.id.date_dialog_day), 3);
        Device.tap(personal.get(), "Save");
        Device.tap(personal.get(), "E-mail");
        Dialog email = Taps.dialog(personal.get(), "PersonalSettingsFragment").getDialog();
        ((EditText) email.findViewById(R.id.dialog_text_edit_field)).setText("anna.settings@mail");
        // OK stays disabled while the text is anna.settings@mail; the next text is accepted and
        // saved.
        assertFalse(email.findViewById(R.id.confirm_ok_btn_group).isEnabled());
        ((EditText) email.findViewById(R.id.dialog_text_edit_field)).setText("anna.settings@mail.example");
        Device.tap(personal.get(), "Save");
        Calendar now = Calendar.getInstance();
        // Whole years since 3 March 1985: Calendar months start at 0, so month*100+day is 203 on 3
        // March; on 15 January it is 15, under 203, so one year is taken off, and from 3 March on
        // nothing is.
        int age = now.get(Calendar.YEAR) - 1985 - (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH) < 203 ? 1 : 0);
        assertEquals("Personal\nGender\nWoman\nAge\n" + age + " years old\nE-mail\nanna.settings@mail.example",
                Device.screen(personal.get()));
        // Woman is stored as f under the gender key.
        assertEquals("f", prefs().getString("bbs.settings.user.model.gender", ""));
        assertEquals("anna.settings@mail.example", prefs().getString("bbs.settings.user.model.email.key", ""));
        Taps.back(personal);

        Taps.click(mMain.findViewById(R.id.fab));
        ActivityController<AddAnnounceActivity> add = Taps.open(AddAnnounceActivity.class);
        Device.waitUntil("the add form", () -> Device.screen(add.get()).contains("Publish"));
        String form = Device.screen(add.get());
        // The add form is prefilled from the saved profile, with the birth date shown as 03 March
        // 1985.
        assertTrue(form, form.contains("anna.settings@mail.example") && form.contains("I am\nWoman")
                && form.contains("03 March 1985"));
        Taps.back(add);

        ActivityController<SettingsPageActivity> app = settingsPage("Application");
        assertTrue(Device.screen(app.get()).contains("Language\nEnglish"));
        Device.tap(app.get(), "Language");
        Device.tap(app.get(), "All languages");
        assertTrue(Device.screen(app.get()).contains("Language\nAll languages"));
        Taps.back(app);
        // Leaving the page reloads the feed, which now includes announces in other languages such
        // as this Spanish one.
        Device.waitUntil("announces in all languages", () -> Device.screen(mMain).contains("Me encanta bailar y viajar."));
        assertEquals(UserModel.ANNOUNCE_LANG_ALL, prefs().getInt("bbs.settings.user.model.announce_lang", 0));
    }

    @Test
    public void ratePromptShowsOnItsCountersAndFiveStarsOpenTheMarket() {
        startToProfile();
        BeggarModel beggar = BeggarModel.getInstance();
        // Three launches and a first use six days back, reread by onLoaded; the loop shows the
        // prompt comes on the third announce view, not the first two.
        beggar.setEventValue(BeggarModel.USAGE_EVENT_APP_LAUNCH, 3);
        beggar.setLiveStartTimestamp(System.currentTimeMillis() - 6 * DAY);
        beggar.onLoaded();
        ((TabLayout) mMain.findViewById(R.id.tabs)).getTabAt(0).select();
        for (String announce : new String[]{NURSE, RUNNER, BAKER}) {
            ActivityController<ReplyAnnounceActivity> reply = openAnnounce(announce);
            boolean third = announce.equals(BAKER);
            assertEquals(third, reply.get().getSupportFragmentManager().findFragmentByTag("BeggarDialog") != null);
            if (third) {
                Dialog prompt = Taps.dialog(reply.get(), "BeggarDialog").getDialog();
                // Rate stays disabled until stars are given.
                assertFalse(prompt.findViewById(R.id.confirm_ok_btn_group).isEnabled());
                ((RatingBar) prompt.findViewById(R.id.rating_bar)).setRating(5);
                Device.tap(reply.get(), "Rate");
                Intent market = Device.peekNextStarted();
                assertEquals(Intent.ACTION_VIEW, market.getAction());
                assertEquals("market://details?id=com.quabemex.bbs", market.getDataString());
                // Rating marks the prompt rejected, so it is no longer ready for announce views.
                assertTrue(beggar.getIsRejected());
                assertFalse(beggar.getIsReadyToShow(BeggarModel.USAGE_EVENT_ANNOUNCE_VIEW));
            }
            Taps.back(reply);
        }
    }

    @Test
    public void ratePromptFromInfoSendsFewStarsToFeedbackAndLaterResetsCounters() {
        ActivityController<SettingsPageActivity> info = settingsPage("Information");
        Device.tap(info.get(), "Rate the app");
        ((RatingBar) Taps.dialog(info.get(), "BeggarDialog").getDialog().findViewById(R.id.rating_bar)).setRating(3);
        Device.tap(info.get(), "Rate");
        ActivityController<WebViewActivity> feedback = Taps.open(WebViewActivity.class);
        // Three stars open the feedback page in the web view instead of the market, and still mark
        // the prompt rejected.
        assertEquals("http://m.service-host.example/feedback", shadowOf(feedback.get().getWebView()).getLastLoadedUrl());
        assertTrue(BeggarModel.getInstance().getIsRejected());
        Taps.back(feedback);

        List<String> events = AnalyticsTest.recordEvents();
        Device.tap(info.get(), "Rate the app");
        Device.tap(info.get(), "Later");
        // Later closes the dialog, logs one Beggar_Later_Click, clears the rejection and stores a
        // launch count of 0; the -1 default tells a missing key apart from 0.
        assertNull(info.get().getSupportFragmentManager().findFragmentByTag("BeggarDialog"));
        assertEquals(1, Collections.frequency(events, "Beggar_Later_Click"));
        assertFalse(BeggarModel.getInstance().getIsRejected());
        assertEquals(0, prefs().getInt(BeggarModel.USAGE_EVENT_APP_LAUNCH, -1));

        // five stars on a device with no app store: the rating counts and nothing opens
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Device.tap(info.get(), "Rate the app");
        ((RatingBar) Taps.dialog(info.get(), "BeggarDialog").getDialog().findViewById(R.id.rating_bar)).setRating(5);
        Device.tap(info.get(), "Rate");
        assertTrue(BeggarModel.getInstance().getIsRejected());
        assertNull(Device.peekNextStarted());
    }

    @Test
    public void agreementScreenShowsTheAgreement() {
        ActivityController<SettingsPageActivity> info = settingsPage("Information");
        Device.tap(info.get(), "User agreement");
        ActivityController<AgreementActivity> agreement = Taps.open(AgreementActivity.class);
        String screen = Device.screen(agreement.get());
        // The screen text begins with the title twice before the agreement text.
        assertTrue(screen, screen.startsWith("User agreement\nUser agreement\n\nBy using this app you agree to these terms."));
        assertTrue(screen.contains("Only adults may use the app."));
        // Up finishes the agreement screen.
        shadowOf(agreement.get()).clickMenuItem(android.R.id.home);
        assertTrue(agreement.get().isFinishing());
    }

    @Test
    public void infoScreenFromRulesShowsVersionUserInstallationAndToken() {
        startToProfile();
        ((TabLayout) mMain.findViewById(R.id.tabs)).getTabAt(0).select();
        // A reply is sent and its confirmation dismissed, then the reply activity is torn down
        // fully before the info page opens.
        ActivityController<ReplyAnnounceActivity> reply = openAnnounce(BAKER);
        ((EditText) reply.get().findViewById(R.id.send_message_edit_text)).setText("The last one was about a very lazy cat.");
        Taps.click(reply.get().findViewById(R.id.send_message_button));
        Taps.dialog(reply.get(), "messagedialog");
        Device.tap(reply.get(), "Got it");
        reply.pause().stop().destroy();

        ActivityController<SettingsPageActivity> infoPage = settingsPage("Information");
        Device.tap(infoPage.get(), "Rules");
        ActivityController<RejectedAnnounceActivity> rules = Taps.open(RejectedAnnounceActivity.class);
        assertEquals("Rules", rules.get().getTitle().toString());
        // Opened as Rules, the screen hides its edit button.
        assertEquals(View.GONE, rules.get().findViewById(R.id.rejected_edit_button).getVisibility());
        assertTrue(Device.screen(rules.get()).contains("An announce that breaks these rules is rejected."));
        Device.tap(rules.get(), "Debug info");
        InfoActivity info = Taps.open(InfoActivity.class).get();

        String installation = BBSSettings.getInstance().getInstallationId();
        // The installation and anonymous user shown must be ones the stub server has registered.
        assertTrue(Device.server().state.installations.containsKey(installation));
        int userId = UserModel.getInstance().getAuthToken().getIserId();
        assertTrue(Device.server().state.anonUsers.containsKey(userId));
        // In this test the tracker and push token rows show -.
        assertEquals("Bulletin Board\nVersion:\n1.7.14 (75)\nVersion code:\n75\nTracker:\n-\nUser ID:\n" + userId
                + "\nInstallation ID:\n" + installation + "\nPush token:\n-", Device.screen(info));
        assertEquals(View.GONE, info.findViewById(R.id.switcher_push_debug).getVisibility());
    }

    @Test
    public void webViewKeepsBoardHostsInsideAndOpensOthersOutside() {
        ActivityController<SettingsPageActivity> info = settingsPage("Information");
        Device.tap(info.get(), "Support");
        WebViewActivity web = Taps.open(WebViewActivity.class).get();
        assertEquals("Feedback", Device.screen(web));
        assertEquals("http://m.service-host.example/feedback", shadowOf(web.getWebView()).getLastLoadedUrl());
        android.webkit.WebViewClient client = shadowOf(web.getWebView()).getWebViewClient();
        // false keeps the load in the web view; the host check ignores case, as the mixed-case
        // host shows.
        assertFalse(client.shouldOverrideUrlLoading(web.getWebView(), "https://bulletinboard.example/bbs/rules"));
        assertFalse(client.shouldOverrideUrlLoading(web.getWebView(), "http://m.BulletinBoard.example/help?x=1"));
        assertNull(Device.peekNextStarted());
        // true means the web view does not load the page; an ACTION_VIEW for it is started
        // instead.
        assertTrue(client.shouldOverrideUrlLoading(web.getWebView(), "https://www.other.example/page"));
        Intent outside = OwnAnnouncesTest.next();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.other.example/page", outside.getDataString());

        // A host that only contains or extends the board name, a non-http scheme, text that is not
        // a URL and null are all rejected.
        for (String url : new String[]{"https://evilbulletinboard.example/", "https://bulletinboard.example.other.example/",
                "mailto:help@bulletinboard.example", "not a url", null}) {
            assertFalse(url, web.getPresenter().isSupportableUrl(url));
        }
    }

    @Test
    public void rateCountersNeedLaunchesDaysAndOneEventAndAppStartCountsALaunch() {
        startToProfile();
        // The app start itself counted one launch.
        assertEquals(1, prefs().getInt(BeggarModel.USAGE_EVENT_APP_LAUNCH, 0));
        BeggarModel beggar = BeggarModel.getInstance();
        beggar.setEventValue(BeggarModel.USAGE_EVENT_APP_LAUNCH, 2);
        beggar.setLiveStartTimestamp(System.currentTimeMillis() - 6 * DAY);
        beggar.onLoaded();
        // Two launches are too few even six days after first use; one more launch makes three,
        // which is enough.
        assertFalse(beggar.getIsReadyToShow(BeggarModel.USAGE_EVENT_ANNOUNCE_ADD));
        beggar.onEvent(BeggarModel.USAGE_EVENT_APP_LAUNCH);
        assertEquals(3, prefs().getInt(BeggarModel.USAGE_EVENT_APP_LAUNCH, 0));
        assertTrue(beggar.getIsReadyToShow(BeggarModel.USAGE_EVENT_ANNOUNCE_ADD));

        beggar.resetAll();
        beggar.setEventValue(BeggarModel.USAGE_EVENT_APP_LAUNCH, 5);
        // With five launches, a first use four days and an hour before the default timestamp is
        // not enough for the prompt.
        beggar.setLiveStartTimestamp(beggar.getLiveStartDefTimestamp() - 4 * DAY - 3600 * 1000);
        beggar.onLoaded();
        assertFalse(beggar.getIsReadyToShow(BeggarModel.USAGE_EVENT_ANNOUNCE_VIEW));
        beggar.setLiveStartTimestamp(beggar.getLiveStartDefTimestamp() - 5 * DAY - 3600 * 1000);
        beggar.onLoaded();
        assertFalse(beggar.getIsReadyToShow(BeggarModel.USAGE_EVENT_ANNOUNCE_VIEW));
        assertTrue(beggar.getIsReadyToShow(BeggarModel.USAGE_EVENT_ANNOUNCE_VIEW));
        // After onUserReject the prompt is not ready for reply events.
        beggar.onUserReject();
        assertFalse(beggar.getIsReadyToShow(BeggarModel.USAGE_EVENT_ANNOUNCE_REPLY));
    }

    @Test
    public void profileFillsTheFormsAndTheFormsFillTheProfile() throws Exception {
        FormBuilder form = new FormBuilder();
        form.extractFromJSON(new JSONObject(Device.server().state.forms.getAsJsonObject("add").toString()));
        UserModel user = UserModel.getInstance();
        UserModelAdapter adapter = new UserModelAdapter();
        user.setGender("f");
        user.setEmail("nora@mail.example");
        user.setBirthDate(new GregorianCalendar(1990, Calendar.MAY, 17).getTime());
        adapter.updateFormByModel(form, user);
        SelectorField iAm = (SelectorField) form.getField("iAm");
        // Gender f selects the iAm variant keyed 2 and m the one keyed 1; the birth date goes in
        // as yyyy-MM-dd.
        assertEquals("2", iAm.getSelectedVariant().getKey());
        assertEquals("nora@mail.example", form.getField("email").getValue());
        assertEquals("1990-05-17", form.getField("birthday").getValue());
        user.setGender("m");
        adapter.updateFormByModel(form, user);
        assertEquals("1", iAm.getSelectedVariant().getKey());

        // Picking the third variant leaves gender m, an empty e-mail keeps the stored one, and the
        // birthday text is parsed back into a Date.
        iAm.singleSelect(iAm.getVariants().get(2));
        form.getField("email").setValue("");
        form.getField("birthday").setValue("1988-01-02");
        adapter.updateModelByForm(user, form);
        assertEquals("m", user.getGender());
        assertEquals("nora@mail.example", user.getEmail());
        assertEquals(new GregorianCalendar(1988, Calendar.JANUARY, 2).getTime(), user.getBirthDate());
        // Picking the second variant maps back to f.
        iAm.singleSelect(iAm.getVariants().get(1));
        adapter.updateModelByForm(user, form);
        assertEquals("f", user.getGender());
    }

    /**
     * Starts the app to the feed, selects tab 1 and keeps the main activity in mMain for the
     * helpers.
     */
    private void startToProfile() {
        mMain = Device.startToFeed();
        ((TabLayout) mMain.findViewById(R.id.tabs)).getTabAt(1).select();
        Device.waitUntil("the profile tab", () -> true);
    }

    private ActivityController<SettingsPageActivity> settingsPage(String row) {
        // Starts the app only the first time in a test, so later pages open from the same main
        // activity.
        if (mMain == null) {
            startToProfile();
        }
        Device.tap(mMain, row);
        ActivityController<SettingsPageActivity> page = Taps.open(SettingsPageActivity.class);
        // The page's title must equal the row tapped.
        assertEquals(row, page.get().getTitle().toString());
        return page;
    }

    private ActivityController<ReplyAnnounceActivity> openAnnounce(String text) {
        Device.tap(mMain, text);
        ActivityController<ReplyAnnounceActivity> reply = Taps.open(ReplyAnnounceActivity.class);
        // Returns only once the loading view is gone, so the reply form is ready to use.
        Device.waitUntil("the reply form", () -> reply.get().findViewById(R.id.activity_main_loading_view).getVisibility() != View.VISIBLE);
        return reply;
    }

    /**
     * The app's main preferences file, where settings and rate counters are read back by key.
     */
    static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("bbs.application.main.settings", Context.MODE_PRIVATE);
    }
}
