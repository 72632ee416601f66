/*
 * Tests the add form as reached from the profile tab, and holds static helpers that
 * MyAnnouncesTest imports. state() reaches the stub server's State, which tests change directly
 * before the app acts and read after it. own() seeds an announce into both that state and the
 * local content provider, and localRows() reads the provider's own rows back. dialog(), ok() and
 * idle() find, confirm and settle dialog fragments by tag, and next() consumes each started intent
 * once. post() relies on the server drawing ids from the same nextAnnounceId counter that own()
 * uses.
 */
package com.quabemex.bbs;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quabemex.bbs.activity.AddAnnounceActivity;
import com.quabemex.bbs.activity.AgreementActivity;
import com.quabemex.bbs.activity.MainActivity;
import com.quabemex.bbs.activity.ShowcaseActivity;
import com.quabemex.bbs.contentprovider.BBSContentProvider;
import com.quabemex.bbs.controller.api.formbuilder.fields.DateField;
import com.quabemex.bbs.model.UserModel;
import com.quabemex.bbs.view.announce.FormBuilderFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import bbs.stub.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's own announces: add (§4), as the user does it from the profile tab, and the rules of
 * the add form.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnAnnouncesTest extends AppTest {

    /**
     * With the captcha interval at 0, two posts from the profile land on the server with status 0,
     * iAm 2 and the profile's email, and locally with the same password. The first post finishes
     * without starting anything. The second, with VIP on, starts the showcase for its id with
     * product type VipStatus.
     */
    @Test
    public void addAnnounceFromProfileSavesItLocallyAndOffersVip() {
        // The old interval is kept and restored in finally, so later tests see the stub's own
        // value.
        int captcha = state().captchaIntervalSeconds;
        state().captchaIntervalSeconds = 0;
        try {
            MainActivity main = startWithProfile();
            AddAnnounceActivity add = openAdd(main);
            FormBuilderFragment form = add.getFragment();
            // The form starts filled from the UserModel saved by startWithProfile: the email, 17
            // May 1990 and Woman.
            assertEquals("me@example.org", text(form, "email").getText().toString());
            assertTrue(Device.screen(add).contains("17 May 1990"));
            assertTrue(Device.screen(add).contains("Woman"));
            type(form, "text", "Gardener and cellist, looking for a calm man who likes long walks.");
            // post() returns the id the server is about to assign, read from nextAnnounceId before
            // publishing.
            int first = post(add, "Announce sent");
            assertTrue(add.isFinishing());
            assertEquals(null, Device.peekNextStarted());

            Device.comeBack(main);
            Device.waitUntil("the new announce on the profile", () -> Device.screen(main).contains("Gardener and cellist"));
            // The profile shows the newest; both posts may fall in the same second.
            state().announces.get(first).created -= 60;
            AddAnnounceActivity vip = openAdd(main);
            type(vip.getFragment(), "text", "Second try: baker who sings, seeks a man for Sunday picnics.");
            vip.getFragment().getWidgetForField("make_vip").findViewById(R.id.switch_vip).performClick();
            int second = post(vip, "Announce sent");
            Intent showcase = Device.peekNextStarted();
            assertEquals(ShowcaseActivity.class.getName(), showcase.getComponent().getClassName());
            assertEquals(second, showcase.getIntExtra("subject.id", 0));
            assertEquals("VipStatus", showcase.getStringExtra("product.type"));

            // Each id must map to the server's password, since edit depends on the locally stored
            // one.
            Map<Integer, String> local = localRows();
            for (int id : new int[]{first, second}) {
                State.Announce a = state().announces.get(id);
                assertEquals(0, a.status);
                // iAm 2 is the woman from the profile, the same code own() uses.
                assertEquals("2", a.iAm);
                assertEquals("me@example.org", a.email);
                assertEquals(a.password, local.get(id));
            }
            assertTrue(state().announces.get(second).makeVip);
            Device.comeBack(main);
            // The more button shows once the profile holds both own announces.
            Device.waitUntil("both announces on the profile", () -> Device.screen(main).contains("Second try")
                    && main.findViewById(R.id.more_announces_button).getVisibility() == View.VISIBLE);
        } finally {
            state().captchaIntervalSeconds = captcha;
        }
    }

    /**
     * Publish stays off for empty or blank text and for malformed emails, and a padded email is
     * accepted. The agreement link and the VIP dialog open. A couple seeking a couple with text
     * over 1000 characters comes back with errors on text and target and stores nothing locally.
     * After a valid pick, a date chosen in the calendar posts as 1985-03-03 along with the mapped
     * codes.
     */
    @Test
    public void addFormChecksItsFieldsMappingAndServerErrors() {
        MainActivity main = startWithProfile();
        AddAnnounceActivity add = openAdd(main);
        FormBuilderFragment form = add.getFragment();
        View publish = add.findViewById(R.id.confirm_ok_btn_group);
        assertFalse("no text yet", publish.isEnabled());
        type(form, "text", "   ");
        assertFalse("blank text", publish.isEnabled());
        type(form, "text", "Potter who collects maps.");
        assertTrue(publish.isEnabled());
        // Each bad address keeps publish off; the padded valid one then turns it on, so
        // surrounding spaces are accepted.
        for (String bad : new String[]{"me@", "me@example", "a@", "me example.org"}) {
            type(form, "email", bad);
            assertFalse(bad, publish.isEnabled());
        }
        type(form, "email", " me@example.org ");
        assertTrue(publish.isEnabled());
        assertTrue("password masked", text(form, "password").getTransformationMethod() instanceof PasswordTransformationMethod);

        // The agreement link and the VIP "learn more" dialog.
        TextView agreement = findText(add.getWindow().getDecorView(), "By publishing");
        ((Spannable) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        assertEquals(AgreementActivity.class.getName(), next().getComponent().getClassName());
        form.getWidgetForField("make_vip").findViewById(R.id.learn_more_textview).performClick();
        idle();
        assertTrue(Device.screen(add).contains("VIP status"));
        ok(dialog(add, "AnnounceVipDialog"));

        // A couple looking for a couple, with a text over the server's 1000 characters: the
        // server has no purpose for that pair, and both errors come back on their fields.
        assertEquals(3, choose(add, "lookFor", 1));
        assertEquals(3, choose(add, "iAm", 2));
        assertEquals(3, choose(add, "lookFor", 2));
        StringBuilder tooLong = new StringBuilder();
        // Each sentence is 26 characters, so the loop stops at 39 of them, 1014 characters, the
        // first length past 1000.
        while (tooLong.length() <= 1000) {
            tooLong.append("Potter who collects maps. ");
        }
        type(form, "text", tooLong.toString());
        publish.performClick();
        // The form is usable again once publish is both visible and enabled after the request.
        Device.waitUntil("the server's answer", () -> publish.getVisibility() == View.VISIBLE && publish.isEnabled());
        assertTrue(errorOf(form, "text").contains("at most 1000"));
        assertTrue(errorOf(form, "target").contains("No purpose fits"));
        assertTrue(localRows().isEmpty());

        // A couple looking for a man: two purposes to choose from.
        choose(add, "lookFor", 0);
        // With lookFor row 0, two purposes remain, and row 0 of those posts target 5.
        assertEquals(2, choose(add, "target", 0));
        type(form, "text", "Potter who collects old maps.");
        type(form, "text", "Potter who collects old maps.");
        // A birth date picked in the form is posted as that day, on a device east of UTC (see the pom).
        Device.tap(add, "17 May 1990");
        idle();
        Dialog calendar = dialog(add, "calendardialog").getDialog();
        // Calendar.MARCH is 2, since months count from zero, while the day 3 is counted from one;
        // the form then shows 03 March 1985 and posts 1985-03-03.
        Taps.turn(calendar.findViewById(R.id.date_dialog_year), 1985);
        Taps.turn(calendar.findViewById(R.id.date_dialog_month), Calendar.MARCH);
        Taps.turn(calendar.findViewById(R.id.date_dialog_day), 3);
        ok(dialog(add, "calendardialog"));
        assertTrue(Device.screen(add).contains("03 March 1985"));
        int id = post(add, "Announce sent");
        State.Announce a = state().announces.get(id);
        assertEquals("1985-03-03", a.birthday);
        assertEquals("3", a.iAm);
        assertEquals("1", a.lookFor);
        assertEquals("5", a.target);
        assertEquals("me@example.org", a.email);
    }

    /**
     * A DateField built from the add form's JSON returns null for both its value and its current
     * date once it is set to null.
     */
    @Test
    public void birthDateWithoutValueHasNoDate() throws Exception {
        // The add form's birth date, here with an end to its range as well.
        DateField birthday = new DateField();
        // fieldJson returns a copy, so adding endDate leaves the stub's form unchanged.
        birthday.extractFromJSON(fieldJson("add", "birthday").put("endDate", "2008-12-31"));
        birthday.setValue(null);
        assertNull(birthday.getValue());
        assertNull(birthday.getCurDate());
    }

    // ---------------------------------------------------------------- helpers

    static State state() {
        // The stub server's state, shared by both test classes: tests change it before the app
        // acts and read it after the app's requests.
        return Device.server().state;
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted dialogs and UI work are done before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A first start with a filled-in profile (a woman born on 17 May 1990), on the profile tab. */
    static MainActivity startWithProfile() {
        MainActivity main = Device.startToFeed();
        UserModel user = UserModel.getInstance();
        user.setEmail("me@example.org");
        user.setGender(UserModel.GENDER_FEMALE);
        // GregorianCalendar counts months from zero, so 4 is May.
        user.setBirthDate(new GregorianCalendar(1990, 4, 17, 12, 0).getTime());
        user.save();
        main.showPage(1);
        return main;
    }

    static AddAnnounceActivity openAdd(MainActivity main) {
        // The profile's fab queues the add intent, and Device.follow brings up that screen.
        main.findViewById(R.id.fab).performClick();
        Device.leave(main);
        AddAnnounceActivity add = Device.follow(AddAnnounceActivity.class);
        // The form is ready once its loading view is no longer VISIBLE.
        Device.waitUntil("the add form", () -> add.findViewById(R.id.activity_main_loading_view).getVisibility() != View.VISIBLE);
        return add;
    }

    /** Publishes the form, checks the success dialog, taps OK; returns the new announce's id. */
    static int post(AddAnnounceActivity add, String title) {
        // The stub assigns the current counter value and then increments it, so before is the new
        // id; the check that the counter rose by exactly one ensures this publish made one
        // announce.
        int before = state().nextAnnounceId.get();
        add.findViewById(R.id.confirm_ok_btn_group).performClick();
        Device.waitUntil("the success dialog", () -> dialog(add, "messagedialog") != null);
        assertTrue(Device.screen(add).contains(title));
        ok(dialog(add, "messagedialog"));
        assertEquals(before + 1, state().nextAnnounceId.get());
        return before;
    }

    static EditText text(FormBuilderFragment form, String field) {
        // Returns the first EditText found depth-first inside the field's widget.
        return findEdit(form.getWidgetForField(field));
    }

    static void type(FormBuilderFragment form, String field, String value) {
        // setText fires the field's text listeners, so publish and save update as they would from
        // typing.
        text(form, field).setText(value);
    }

    /** Opens a select widget's list and picks the row at position; returns the number of rows. */
    static int choose(FragmentActivity activity, String field, int position) {
        // The form is found by its container id, and tapping the widget's main text opens the list
        // in a variantdialog fragment.
        FormBuilderFragment form = (FormBuilderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment);
        form.getWidgetForField(field).findViewById(R.id.fb_widget_main_textview).performClick();
        idle();
        DialogFragment list = dialog(activity, "variantdialog");
        ListView rows = list.getDialog().findViewById(R.id.fb_widget_main_listview);
        // The row is clicked with both its position and its id set to position.
        rows.performItemClick(null, position, position);
        idle();
        return rows.getAdapter().getCount();
    }

    /** The error a form field shows, or "" when none. */
    static String errorOf(FormBuilderFragment form, String field) {
        TextView error = form.getWidgetForField(field).findViewById(R.id.fb_widget_error_textview);
        // A hidden error view counts as no error, even if it still holds older text.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : "";
    }

    /** The JSON of one field of the server's form (search, add, edit or reply), a copy. */
    static JSONObject fieldJson(String form, String field) throws JSONException {
        // Parsing the form's string into a new JSONObject detaches the result from the state; only
        // the first block's fields are searched.
        JSONArray fields = new JSONObject(state().forms.get(form).toString())
                .getJSONArray("blocks").getJSONObject(0).getJSONArray("fields");
        for (int i = 0; i < fields.length(); i++) {
            if (fields.getJSONObject(i).getString("field").equals(field)) {
                return fields.getJSONObject(i);
            }
        }
        throw new AssertionError("no field " + field + " in " + form);
    }

    static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Returns null when no fragment has the tag, which the waits and assertNull calls rely on.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void ok(DialogFragment dialog) {
        // Taps the dialog's OK and then idles, so its result has run before returning.
        dialog.getDialog().findViewById(R.id.confirm_ok_btn_group).performClick();
        idle();
    }

    static Intent next() {
        // Takes the next started activity off the application's queue, so each intent is asserted
        // once and the next call sees the one after.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when the view holds no EditText at any depth.
        return null;
    }

    static TextView findText(View view, String start) {
        return Device.findText(view, t -> t.startsWith(start));
    }

    /** The local store's own announces: id to password. */
    static Map<Integer, String> localRows() {
        // Keyed by _id with the password as value, and only for rows whose createdByMe is 1.
        Map<Integer, String> rows = new HashMap<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(BBSContentProvider.ANNOUNCES_CONTENT_URI,
                new String[]{"_id", "password"}, "createdByMe = ?", new String[]{"1"}, null)) {
            while (c.moveToNext()) {
                rows.put(c.getInt(0), c.getString(1));
            }
        }
        return rows;
    }

    /**
     * An own announce, as a post from this device leaves it: held by the server with its password
     * and stored locally. Created minutesAgo before now; a woman looking for a man, in London.
     */
    static int own(int status, String text, int minutesAgo) {
        State.Announce a = new State.Announce();
        // Ids come from the same nextAnnounceId counter the server assigns from on a post, so
        // seeded and posted ids share one sequence.
        a.id = state().nextAnnounceId.getAndIncrement();
        a.password = "pw" + a.id;
        a.text = text;
        a.age = 30;
        a.iAm = "2";
        a.lookFor = "1";
        a.target = "6";
        a.location = "101";
        a.lang = "en";
        a.status = status;
        // Only status 0 stays unconfirmed, the state that the confirm link moves to 2.
        a.confirmed = status != 0;
        a.token = "token" + a.id;
        // created is in seconds, so 30 minutes ago is now minus 1800.
        a.created = State.now() - 60L * minutesAgo;
        state().announces.put(a.id, a);
        ContentValues row = new ContentValues();
        row.put("_id", a.id);
        row.put("password", a.password);
        row.put("createdByMe", true);
        // Only _id, password and createdByMe are written, so every other column reads back as 0.
        RuntimeEnvironment.getApplication().getContentResolver().insert(BBSContentProvider.ANNOUNCES_CONTENT_URI, row);
        return a.id;
    }
}
