/*
 * Tests how the app meets server answers that stop a user's action: a captcha on a quick second
 * announce, network and device blocks, a deleted announce and a changed password. Each is driven
 * through the real screens against the stub server, whose state a test edits and puts back in
 * finally blocks, since the server is shared. One test checks, without screens, how error answers
 * map onto ErrorCase values and which of them count as blocking. Helpers post an announce through
 * the add form, press dialog buttons and wait for the dialog to close, start a pull to refresh and
 * count the announces stored on the device.
 */
package com.quabemex.bbs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.quabemex.bbs.activity.AddAnnounceActivity;
import com.quabemex.bbs.activity.CaptchaActivity;
import com.quabemex.bbs.activity.EditAnnounceActivity;
import com.quabemex.bbs.activity.LaunchActivity;
import com.quabemex.bbs.activity.MainActivity;
import com.quabemex.bbs.activity.ReplyAnnounceActivity;
import com.quabemex.bbs.controller.api.ApiManager.ErrorCase;
import com.quabemex.bbs.controller.api.ApiManager;
import com.quabemex.bbs.controller.api.parser.BaseApiResponseParser;
import com.quabemex.bbs.model.api.ApiErrorData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.EnumSet;

import bbs.stub.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3 of the push issue: the API's blockers, and the error mapping they rest on. */
@RunWith(RobolectricTestRunner.class)
public class BlockersTest extends AppTest {

    /**
     * The address the block dialogs' support button must open.
     */
    private static final String FEEDBACK = "http://m.service.example/feedback";

    @Test
    public void captchaOnASecondQuickAnnounceRepeatsThePostOnceSolvedAndClosesTheFormWhenLeft() {
        MainActivity main = Device.startToFeed();
        // The first post goes through; its confirmation dialog is closed before the second post.
        assertTrue(Device.screen(post(main, "Quiet reader looking for a friend to share coffee.")).contains("Announce sent"));
        tapDialog(R.id.confirm_ok_btn_group);

        // Sent right after the first, this post gets a captcha instead of a confirmation.
        AddAnnounceActivity add = post(main, "Second announce sent a moment later.");
        CaptchaActivity captcha = Device.follow(CaptchaActivity.class);
        WebView page = captcha.getWebView();
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://site.example/captcha_v2.phtml?force_web=1"));
        // The check passes: the page sets its tracker cookie and goes to its success address.
        CookieManager.getInstance().setCookie("http://site.example/", "mmbTracker=tr-human-1");
        // Handing the success address to the page's client, as a navigation would, is what makes
        // the captcha screen finish with RESULT_OK.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://site.example/captcha_v2.phtml?action=success");
        assertEquals(Activity.RESULT_OK, shadowOf(captcha).getResultCode());
        // The form gets the captcha's result and sends the announce again; two announces stored on
        // the device prove the repeat.
        Device.returnResult(add, captcha, 10001);
        Device.waitUntil("the repeated post", () -> Device.screen(add).contains("Announce sent"));
        assertEquals(2, ownAnnounces());

        // After a restart the tracker cookie is gone; this time the user leaves the check.
        Device.restart();
        Device.launch(LaunchActivity.class, null);
        // The Play services dialog shows on every launch and is cancelled as the user would.
        cancelDialog();
        main = Device.follow(MainActivity.class);
        AddAnnounceActivity third = post(main, "A third one, too soon again.");
        captcha = Device.follow(CaptchaActivity.class);
        // Leaving the captcha gives no OK result, so the form closes itself and the count stays at
        // two.
        captcha.onBackPressed();
        Device.returnResult(third, captcha, 10001);
        assertTrue(third.isFinishing());
        assertEquals(2, ownAnnounces());
    }

    @Test
    public void ipAndDeviceBlocksShowTheirDialogsAndEndTheScreens() {
        MainActivity main = Device.startToFeed();
        State state = Device.server().state;
        // Blocks the address the app calls from; removed in finally so later tests can reach the
        // server.
        state.blockedIps.add("127.0.0.1");
        try {
            // Opening an announce: the network block dialog, with only Write to support.
            Device.tap(main, "Cheerful nurse");
            ReplyAnnounceActivity reply = Device.follow(ReplyAnnounceActivity.class);
            Device.waitUntil("the block dialog", () -> Device.screen(reply).contains("Network blocked"));
            // No Close button: support is the only way out of this dialog.
            assertFalse(Device.screen(reply).contains("Close"));
            tapDialog(R.id.confirm_cancel_btn_group);
            assertEquals(FEEDBACK, OwnAnnouncesTest.next().getDataString());
            assertTrue(reply.isFinishing());

            // Refreshing the feed: the same dialog; Support opens the feedback page and the feed closes.
            refresh(main);
            Device.waitUntil("the block dialog", () -> Device.screen(main).contains("Network blocked"));
            tapDialog(R.id.confirm_cancel_btn_group);
            // Peek leaves the started intent queued for whatever reads it next.
            assertEquals(FEEDBACK, Device.peekNextStarted().getDataString());
            assertTrue(main.isFinishing());
        } finally {
            state.blockedIps.remove("127.0.0.1");
        }

        // A device on the server's list, known to it once the server restarted and the app did too.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "blocked-device-0001");
        try {
            // The server's sessions are cleared so the restarted app cannot go on with the session
            // it had.
            state.sessions.clear();
            Device.restart();
            Device.launch(LaunchActivity.class, null);
            cancelDialog();
            MainActivity blocked = Device.follow(MainActivity.class);
            Device.waitUntil("the device block dialog", () -> Device.screen(blocked).contains("Device blocked"));
            // Close goes to the home screen.
            tapDialog(R.id.confirm_ok_btn_group);
            // Close sends the user to a home-category intent, and the main screen finishes behind
            // it.
            assertTrue(Device.peekNextStarted().hasCategory(Intent.CATEGORY_HOME));
            assertTrue(blocked.isFinishing());
        } finally {
            Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        }
    }

    @Test
    public void missingAnnounceAndWrongPasswordShowTheirDialogs() {
        MainActivity main = Device.startToFeed();
        AddAnnounceActivity add = post(main, "My announce, whose password the server will not know.");
        // Closing the confirmation finishes the add form.
        tapDialog(R.id.confirm_ok_btn_group);
        assertTrue(add.isFinishing());
        // Returns to the feed the form covered, once the app's requests have ended.
        Device.backTo(main);
        // The server deletes an announce the feed still shows; opening it: "not found".
        State state = Device.server().state;
        // Removed on the server while the feed still lists it; put back in finally for later
        // tests.
        State.Announce gone = state.announces.remove(firstInFeed(state));
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();
        // The first 20 characters are enough for the prefix match the tap uses.
        Device.tap(main, gone.text.substring(0, 20));
        ReplyAnnounceActivity reply = Device.follow(ReplyAnnounceActivity.class);
        try {
            Device.waitUntil("the not-found dialog", () -> Device.screen(reply).contains("This announce was not found"));
            tapDialog(R.id.confirm_ok_btn_group);
            assertTrue(reply.isFinishing());
        } finally {
            state.announces.put(gone.id, gone);
        }

        // Own announce whose password the server changed meanwhile: "access denied" on the edit screen.
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        Device.waitUntil("my announce", () -> Device.screen(main).contains("My announce"));
        // Every announce on the server with this prefix gets a new password, so the one the app
        // holds no longer matches.
        for (State.Announce a : state.announceList()) {
            if (a.text.startsWith("My announce")) {
                a.password = "changed";
            }
        }
        Device.tap(main, "My announce");
        EditAnnounceActivity edit = Device.follow(EditAnnounceActivity.class);
        Device.waitUntil("the permission dialog", () -> Device.screen(edit).contains("Access denied"));
        tapDialog(R.id.confirm_ok_btn_group);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void errorsMapOntoCasesAndOnlyTheFiveBlockersAreBlocking() throws Exception {
        ApiManager api = ApiManager.getInstance();
        // The exception type picks CaptchaRequired here.
        assertEquals(ErrorCase.CaptchaRequired, api.parseError(parser("{\"errorCode\":12,\"exception\":{\"type\":\"CaptchaRequired\"}}")));
        // An errorCode of 2 maps to UnknownError although the type names ConnectionIssue, so the
        // type alone does not choose the case.
        assertEquals(ErrorCase.UnknownError, api.parseError(parser("{\"errorCode\":2,\"exception\":{\"type\":\"ConnectionIssue\"}}")));
        // With no parser at all the case is ConnectionIssue.
        assertEquals(ErrorCase.ConnectionIssue, api.parseError(null));

        EnumSet<ErrorCase> blocking = EnumSet.of(ErrorCase.IpBlocked, ErrorCase.CaptchaRequired,
                ErrorCase.DeviceBlocked, ErrorCase.PermissionDenied, ErrorCase.NotExist);
        for (ErrorCase errorCase : ErrorCase.values()) {
            // Each case is checked both ways: the five listed must be blocking and every other
            // must not; the case name labels a failure.
            assertEquals(errorCase.name(), blocking.contains(errorCase), new ApiErrorData(errorCase).isBlocking());
        }
    }

    private static BaseApiResponseParser parser(String json) throws Exception {
        return new BaseApiResponseParser(new JSONObject(json));
    }

    /** From the feed, the profile tab's add button: writes the announce and sends it. */
    private static AddAnnounceActivity post(MainActivity main, String text) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        main.findViewById(R.id.fab).performClick();
        AddAnnounceActivity add = Device.follow(AddAnnounceActivity.class);
        // A hidden loading view means the form's fields are built and can take text.
        Device.waitUntil("the add form", () -> add.findViewById(R.id.activity_main_loading_view).getVisibility() != View.VISIBLE);
        type(add, "text", text);
        type(add, "email", "reader@mail.example");
        // Looked up inside the confirm panel, since dialogs use the same button id.
        add.findViewById(R.id.activity_confirm_panel).findViewById(R.id.confirm_ok_btn_group).performClick();
        // Either a started activity, such as the captcha, or a showing dialog counts as the
        // server's answer; the caller checks which one it expected.
        Device.waitUntil("the answer", () -> Device.peekNextStarted() != null || ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        return add;
    }

    private static void type(AddAnnounceActivity add, String field, String text) {
        // The field's widget is a group; the text box is found inside it.
        ViewGroup widget = add.getFragment().getWidgetForField(field);
        editText(widget).setText(text);
    }

    /**
     * Depth first, in child order; returns the first EditText found, or null when there is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tapDialog(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(buttonId).performClick();
        // Waiting for the dialog to close lets the click's work run on the main looper before the
        // next step.
        Device.waitUntil("the dialog to close", () -> !dialog.isShowing());
    }

    private static void cancelDialog() {
        Device.waitUntil("the Play services dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        // The dialog shows on a launch after a restart as on a first start, so the test waits for
        // it before cancelling.
        ShadowDialog.getLatestDialog().cancel();
    }

    /** The user pulls the feed down. */
    private static void refresh(MainActivity main) {
        SwipeRefreshLayout layout = main.findViewById(R.id.announces_feed_fragment_refresh_layout);
        // The listener is read from the layout's private field and called directly, as at the end
        // of a pull gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    /**
     * Finds a seeded announce by its text and returns its id, the key of the server's announce
     * map; a missing seed fails the test.
     */
    private static int firstInFeed(State state) {
        for (State.Announce a : state.announceList()) {
            if (a.text.startsWith("Cheerful nurse")) {
                return a.id;
            }
        }
        throw new AssertionError("no seeded announce");
    }

    private static int ownAnnounces() {
        // Counts every row the app's content provider returns for announces, that is, the
        // announces this device stored; the cursor is closed after counting.
        android.database.Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                com.quabemex.bbs.contentprovider.BBSContentProvider.ANNOUNCES_CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
