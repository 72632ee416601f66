/*
 * Robolectric tests that drive the app's screens for announces the user already posted, against a
 * stub server whose state they change and read through state(). Most tests first seed announces
 * with own(), which writes both the server record and the local provider row, and then start the
 * feed. They move through the profile tab (page 1), my announces and the edit, rejected and web
 * view screens. Each outcome is checked through the next started intent, text visible on screen,
 * dialog fragments found by tag, and the server and local rows afterwards. The private helpers
 * poll with Device.waitUntil until a loading view hides or a dialog appears, so each assertion
 * sees a settled screen.
 */
package com.quabemex.bbs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabemex.bbs.activity.AddAnnounceActivity;
import com.quabemex.bbs.activity.EditAnnounceActivity;
import com.quabemex.bbs.activity.MainActivity;
import com.quabemex.bbs.activity.MyAnnouncesActivity;
import com.quabemex.bbs.activity.RejectedAnnounceActivity;
import com.quabemex.bbs.activity.SettingsPageActivity;
import com.quabemex.bbs.activity.ShowcaseActivity;
import com.quabemex.bbs.activity.WebViewActivity;
import com.quabemex.bbs.contentprovider.BBSContentProvider;
import com.quabemex.bbs.model.api.announces.Announce;
import com.quabemex.bbs.view.profile.ProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static com.quabemex.bbs.OwnAnnouncesTest.dialog;
import static com.quabemex.bbs.OwnAnnouncesTest.findText;
import static com.quabemex.bbs.OwnAnnouncesTest.idle;
import static com.quabemex.bbs.OwnAnnouncesTest.localRows;
import static com.quabemex.bbs.OwnAnnouncesTest.next;
import static com.quabemex.bbs.OwnAnnouncesTest.ok;
import static com.quabemex.bbs.OwnAnnouncesTest.own;
import static com.quabemex.bbs.OwnAnnouncesTest.state;
import static com.quabemex.bbs.OwnAnnouncesTest.text;
import static com.quabemex.bbs.OwnAnnouncesTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's own announces once posted: profile (§9), my announces (§10), edit (§11), delete
 * (§12), the confirm and edit links (§13), the rejected screen (§14), the local store (§24), and
 * the server's ownership rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAnnouncesTest extends AppTest {

    /**
     * With nothing seeded, the profile shows an empty notice that leads to the add screen. After
     * two own posts it shows only the one with the smaller minutesAgo (5 against 30), a visible
     * more button, and three settings rows, each opening the settings page with its own page_id.
     */
    @Test
    public void profileShowsNewestOwnAnnounceMoreAndSettings() {
        MainActivity main = Device.startToFeed();
        main.showPage(1);
        View profile = profile(main);
        // The notice is matched by its opening words, and every view above it up to the profile
        // root must be VISIBLE; next() then fails the test if the tap started nothing.
        Device.waitUntil("the empty profile", () -> shows(profile, "You have no announces yet."));
        Device.tap(main, "You have no announces yet.");
        assertEquals(AddAnnounceActivity.class.getName(), next().getComponent().getClassName());

        // Seeded after the first load, so the test leaves and comes back to make the profile load
        // again before waiting for the newer text.
        own(2, "Older: violinist who likes rainy days.", 30);
        int newer = own(0, "Newer: chess player who bakes bread.", 5);
        Device.leave(main);
        Device.comeBack(main);
        Device.waitUntil("the newest announce", () -> shows(profile, "Newer: chess player"));
        // The 30-minute-old announce must not show: the profile keeps a single item and leaves the
        // rest behind the more button.
        assertFalse(shows(profile, "Older:"));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.more_announces_button).getVisibility());

        profile.findViewById(R.id.last_announce_item).performClick();
        Intent edit = next();
        assertEquals(EditAnnounceActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen takes the id as a string extra, so the int from own() is compared
        // through String.valueOf.
        assertEquals(String.valueOf(newer), edit.getStringExtra("bbs.activity.extra.announce.id"));
        profile.findViewById(R.id.more_announces_button).performClick();
        assertEquals(MyAnnouncesActivity.class.getName(), next().getComponent().getClassName());
        // Each pair is the visible label and the page_id extra expected on its intent; the loop
        // index is also the list position to scroll to, because a RecyclerView only binds rows
        // near its visible part.
        String[][] rows = {{"Personal", "personal"}, {"Application", "app"}, {"Information", "info"}};
        for (int i = 0; i < rows.length; i++) {
            String[] row = rows[i];
            scrollSettings(profile, i);
            Device.tap(main, row[0]);
            Intent settings = next();
            assertEquals(SettingsPageActivity.class.getName(), settings.getComponent().getClassName());
            assertEquals(row[1], settings.getStringExtra("com.quabemex.bbs.settings_page.page_id"));
        }
    }

    /**
     * Announces with statuses 2, 3 and 5 all show in the list. Once the server drops the status-5
     * one, a refresh shrinks both the list and the local store to two. A status-3 item opens the
     * rejected screen with the whole model, and a status-2 item opens edit by id.
     */
    @Test
    public void myAnnouncesListRefreshesAndOpensEditOrRejected() {
        int published = own(2, "Published: cyclist who reads poems.", 30);
        int rejected = own(3, "Rejected: casino nights every week.", 20);
        own(5, "Spam: buy cheap watches here.", 10);
        MainActivity main = Device.startToFeed();
        MyAnnouncesActivity my = openMyAnnounces(main);
        assertEquals(3, count(my));

        // Moderation removed the spam from the server: a pull-to-refresh drops it, here and locally.
        state().announces.keySet().removeIf(id -> state().announces.get(id).status == 5);
        SwipeRefreshLayout refresh = my.findViewById(R.id.announces_feed_fragment_refresh_layout);
        // The listener is read from the layout's private mListener field and called directly,
        // which runs the same refresh a pull gesture starts without simulating the swipe.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        Device.waitUntil("the refreshed list", () -> count(my) == 2);
        // The spinner must be off once the reload is done, or it would keep spinning over the new
        // list.
        assertFalse(refresh.isRefreshing());
        // Two local rows left means the refresh also deleted the row whose id the server no longer
        // returns.
        assertEquals(2, localRows().size());

        Device.tap(my, "Rejected: casino");
        Intent rejectedScreen = next();
        assertEquals(RejectedAnnounceActivity.class.getName(), rejectedScreen.getComponent().getClassName());
        // Unlike edit, the rejected screen gets the parcelable Announce itself, whose String id is
        // compared.
        Announce shown = rejectedScreen.getParcelableExtra("bbs.activity.extra.announce.model");
        assertEquals(String.valueOf(rejected), shown.getId());
        Device.tap(my, "Published: cyclist");
        assertEquals(String.valueOf(published), next().getStringExtra("bbs.activity.extra.announce.id"));
        my.findViewById(R.id.fab).performClick();
        assertEquals(AddAnnounceActivity.class.getName(), next().getComponent().getClassName());
    }

    /**
     * Edit is reached first from the profile's newest item and then from my announces. Save stays
     * disabled until the text differs from the loaded one and is not blank. A text-only save
     * starts nothing afterwards, a save with VIP switched on opens the showcase for that id, and
     * an id without a local password finishes the screen at once.
     */
    @Test
    public void editNeedsStoredPasswordAndSavesOnlyRealChanges() {
        int older = own(2, "Older: gardener with two cats.", 30);
        int newer = own(0, "Newer: sailor who cooks.", 5);
        MainActivity main = Device.startToFeed();
        main.showPage(1);
        Device.waitUntil("the newest announce", () -> shows(profile(main), "Newer: sailor"));
        profile(main).findViewById(R.id.last_announce_item).performClick();
        // The click only queued an intent; followEdit brings up the edit screen it asked for and
        // waits for the form.
        Device.leave(main);
        EditAnnounceActivity edit = followEdit();
        View save = edit.findViewById(R.id.confirm_ok_btn_group);
        assertEquals("Newer: sailor who cooks.", text(edit.getFragment(), "text").getText().toString());
        // Save compares against the loaded text: a change enables it, typing the original back
        // disables it again, and whitespace-only text keeps it off.
        assertFalse("nothing changed", save.isEnabled());
        type(edit.getFragment(), "text", "Newer: sailor who cooks!");
        assertTrue(save.isEnabled());
        type(edit.getFragment(), "text", "Newer: sailor who cooks.");
        assertFalse("changed back", save.isEnabled());
        type(edit.getFragment(), "text", "  ");
        assertFalse("blank text", save.isEnabled());
        type(edit.getFragment(), "text", "Newer: sailor who cooks fish soup.");
        assertTrue(save.isEnabled());
        saveEdit(edit);
        // No further screen is started, unlike the VIP save below, and the server record holds the
        // new text.
        assertNull(Device.peekNextStarted());
        assertEquals("Newer: sailor who cooks fish soup.", state().announces.get(newer).text);

        // The second one from my announces: only the VIP switch changes, then the VIP showcase.
        Device.comeBack(main);
        MyAnnouncesActivity my = openMyAnnounces(main);
        Device.tap(my, "Older: gardener");
        Device.leave(my);
        EditAnnounceActivity vip = followEdit();
        // Only the switch changes, and that alone must count as a real change that enables save.
        vip.getFragment().getWidgetForField("make_vip").findViewById(R.id.switch_vip).performClick();
        assertTrue(vip.findViewById(R.id.confirm_ok_btn_group).isEnabled());
        saveEdit(vip);
        Intent showcase = next();
        assertEquals(ShowcaseActivity.class.getName(), showcase.getComponent().getClassName());
        // The showcase takes the announce id as an int extra, not as the string the edit screen
        // uses.
        assertEquals(older, showcase.getIntExtra("subject.id", 0));
        assertTrue(state().announces.get(older).makeVip);

        // Someone else's announce: no stored password, so no form.
        EditAnnounceActivity other = Device.launch(EditAnnounceActivity.class,
                new Intent().putExtra("bbs.activity.extra.announce.id", "1002"));
        assertTrue(other.isFinishing());
    }

    /**
     * An edit link opens the form, and the delete menu item and its confirm dialog finish the
     * screen. Each of the two analytics events is logged once, a toast confirms, and the id is
     * gone from both server and local store. A second delete against an unreachable server shows
     * an error and leaves the form open.
     */
    @Test
    public void deleteFromEditMenuRemovesAnnounceEverywhere() {
        int keep = own(0, "Keep: quiet librarian.", 30);
        // Newer than keep (1 against 30 minutes), so once it is deleted the profile falls back to
        // keep.
        int gone = own(2, "Delete me: drummer next door.", 1);
        // Event names logged from this point on are read from this list after the delete.
        List<String> events = AnalyticsTest.recordEvents();
        MainActivity main = Device.startToFeed();
        Device.waitUntil("the own announce in the feed", () -> Device.screen(main).contains("Delete me: drummer"));
        // The edit link from the e-mail opens it.
        Device.leave(main);
        // link() also asserts that the manifest routes this URI to EditAnnounceActivity, so a
        // broken intent filter fails before launch.
        EditAnnounceActivity edit = Device.launch(EditAnnounceActivity.class, link(EditAnnounceActivity.class,
                "https://bulletinboard.example/bbs/edit.phtml?id=" + gone));
        Device.waitUntil("the edit form", () -> edit.findViewById(R.id.activity_main_loading_view).getVisibility() != View.VISIBLE);
        shadowOf(edit).clickMenuItem(R.id.menu_action_delete_announce);
        // Running the main looper commits the confirm dialog fragment before its text is checked.
        idle();
        assertTrue(Device.screen(edit).contains("Delete this announce?"));
        ok(dialog(edit, "deletedialog"));
        Device.waitUntil("the delete", edit::isFinishing);
        // The dialog's opening and the request are counted once each.
        assertEquals(1, Collections.frequency(events, "Delete_Announces_Window"));
        assertEquals(1, Collections.frequency(events, "Delete_Announces_Request"));
        // The toast uses its own layout, so its text is read from the toast_text view.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("The announce is deleted.", toast.getText().toString());
        assertFalse(state().announces.containsKey(gone));
        assertFalse(localRows().containsKey(gone));
        Device.comeBack(main);
        main.showPage(1);
        // The profile now falls back to the remaining announce, and no text of the deleted one is
        // left anywhere on screen.
        Device.waitUntil("the profile", () -> shows(profile(main), "Keep: quiet librarian."));
        assertFalse(Device.screen(main).contains("Delete me"));

        // The second delete fails: the server cannot be reached. The error shows, the form stays.
        profile(main).findViewById(R.id.last_announce_item).performClick();
        Device.leave(main);
        EditAnnounceActivity failing = followEdit();
        // The menu is used while the API URL still points at the stub, so the confirm dialog opens
        // normally; only the request sent after OK goes to the closed port.
        shadowOf(failing).clickMenuItem(R.id.menu_action_delete_announce);
        idle();
        // The current URL is kept so the finally block can restore it for later steps and tests.
        String api = System.getProperty("bbs.api.url");
        // Port 0 lets the OS pick a free port; the socket closes when this block ends, so nothing
        // listens there and connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("bbs.api.url", "http://127.0.0.1:" + closed.getLocalPort());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        try {
            ok(dialog(failing, "deletedialog"));
            Device.waitUntil("the delete error", () -> Device.screen(failing).contains("The announce could not be deleted."));
        } finally {
            System.setProperty("bbs.api.url", api);
        }
        // The error appears in the fragment tagged deletedialog; this OK dismisses it, after which
        // no fragment with that tag is left.
        ok(dialog(failing, "deletedialog"));
        assertNull(dialog(failing, "deletedialog"));
        // The announce under edit here is keep, the profile's only one, so the failed delete
        // leaves it on the server and locally.
        assertFalse(failing.isFinishing());
        assertTrue(state().announces.containsKey(keep));
        assertTrue(localRows().containsKey(keep));
    }

    /**
     * A confirm link with the right token shows a thank-you dialog, sets status 2 and records its
     * mailstat value. A wrong token sent to the running activity and a tokenless link on a fresh
     * launch both open the URI in the web view and finish MainActivity. An edit link loads the
     * form and records its mailstat, while an id with no local row goes to the web view.
     */
    @Test
    public void confirmAndEditLinksFromTheEmail() {
        // Status 0 makes own() set confirmed to false, so there is something to confirm, and own()
        // sets the token to token plus the id, as the link repeats.
        int waiting = own(0, "Waiting: painter who hikes.", 5);
        Device.startToFeed();
        MainActivity main = Device.launch(MainActivity.class, link(MainActivity.class,
                "https://bulletinboard.example/bbs?id=" + waiting + "&token=token" + waiting + "&action=confirm&mailstat=m1"));
        Device.waitUntil("the confirm dialog", () -> dialog(main, "messagedialog") != null);
        assertTrue(Device.screen(main).contains("Thank you. Your announce is now published."));
        assertEquals(2, state().announces.get(waiting).status);
        assertTrue(state().mailstatClicks.contains("m1"));
        Device.waitUntil("the profile", () -> shows(profile(main), "Waiting: painter"));

        // A wrong token while the app runs, then no token on a fresh start: the link opens in the web view.
        String wrong = "http://bulletinboard.example/bbs?id=" + waiting + "&token=wrong&action=confirm";
        // The wrong link is delivered to the running activity, so the loop reuses main for it and
        // launches a fresh activity only for missing.
        Device.newIntent(main, link(MainActivity.class, wrong));
        String missing = "https://bulletinboard.example/bbs?id=" + waiting + "&action=confirm";
        for (String bad : new String[]{wrong, missing}) {
            // The == compares references, which picks main here because the loop walks the same
            // String objects declared above.
            MainActivity failed = bad == wrong ? main : Device.launch(MainActivity.class, link(MainActivity.class, bad));
            Device.waitUntil("the web view", () -> Device.peekNextStarted() != null);
            Intent web = next();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            // The web view receives the link unchanged, as a Uri equal to a fresh parse of it.
            assertEquals(Uri.parse(bad), web.getParcelableExtra("bbs.activity.extra.uri"));
            assertTrue(failed.isFinishing());
        }

        EditAnnounceActivity edit = Device.launch(EditAnnounceActivity.class, link(EditAnnounceActivity.class,
                "https://bulletinboard.example/bbs/edit.phtml?id=" + waiting + "&mailstat=m2"));
        Device.waitUntil("the edit form", () -> edit.findViewById(R.id.activity_main_loading_view).getVisibility() != View.VISIBLE);
        assertEquals("Waiting: painter who hikes.", text(edit.getFragment(), "text").getText().toString());
        assertTrue(state().mailstatClicks.contains("m2"));
        EditAnnounceActivity other = Device.launch(EditAnnounceActivity.class, link(EditAnnounceActivity.class,
                "https://bulletinboard.example/bbs/edit.phtml?id=1002"));
        assertEquals(WebViewActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(other.isFinishing());
    }

    /**
     * A rejected announce opens a screen with the rules text and an edit button, which starts edit
     * for its id and finishes the screen. A status-5 announce hides the button, and the same
     * screen reached through Settings, Information, Rules is titled Rules and has no button.
     */
    @Test
    public void rejectedScreenShowsRulesAndEditUnlessSpam() {
        int rejected = own(3, "Rejected: lottery tips inside.", 20);
        own(5, "Spam: cheap watches.", 10);
        MainActivity main = Device.startToFeed();
        MyAnnouncesActivity my = openMyAnnounces(main);
        Device.tap(my, "Rejected: lottery");
        Device.leave(my);
        RejectedAnnounceActivity screen = Device.follow(RejectedAnnounceActivity.class);
        assertTrue(Device.screen(screen).contains("An announce that breaks these rules is rejected."));
        screen.findViewById(R.id.rejected_edit_button).performClick();
        assertEquals(String.valueOf(rejected), next().getStringExtra("bbs.activity.extra.announce.id"));
        // Edit replaces the rejected screen instead of stacking on top of it.
        assertTrue(screen.isFinishing());

        // Back in my announces, the status-5 item opens the same RejectedAnnounceActivity as the
        // status-3 one did.
        Device.comeBack(my);
        Device.tap(my, "Spam: cheap");
        RejectedAnnounceActivity spam = Device.follow(RejectedAnnounceActivity.class);
        assertEquals(View.GONE, spam.findViewById(R.id.rejected_edit_button).getVisibility());

        // Settings, Information, Rules: the same screen without an announce.
        Device.comeBack(main);
        main.showPage(1);
        // Information is the third settings row, position 2, so the list is scrolled to it first.
        scrollSettings(profile(main), 2);
        Device.tap(main, "Information");
        SettingsPageActivity info = Device.follow(SettingsPageActivity.class);
        Device.tap(info, "Rules");
        RejectedAnnounceActivity rules = Device.follow(RejectedAnnounceActivity.class);
        assertEquals("Rules", rules.getTitle().toString());
        assertEquals(View.GONE, rules.findViewById(R.id.rejected_edit_button).getVisibility());
    }

    /**
     * The provider acts on single rows when the id is appended to its URI. An update filtered on
     * createdByMe changes one row, and a query returns the stored password, with 0 for columns
     * own() never wrote. A column outside its schema throws IllegalArgumentException, and delete
     * by item URI leaves no own rows.
     */
    @Test
    public void localStoreKeepsOwnRowsByIdAndRefusesUnknownColumns() {
        Device.startToFeed();
        // The password is pw plus the id, as own() builds it.
        int id = own(0, "Stored: a row of my own.", 1);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri item = Uri.withAppendedPath(BBSContentProvider.ANNOUNCES_CONTENT_URI, String.valueOf(id));
        ContentValues complaint = new ContentValues();
        complaint.put("complaint", 1);
        // The item URI and the createdByMe filter together match exactly this one row; true was
        // stored, so the argument is the string 1.
        assertEquals(1, resolver.update(item, complaint, "createdByMe = ?", new String[]{"1"}));
        try (Cursor c = resolver.query(item, new String[]{"password", "createdByMe", "created", "complaint", "vip"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // Columns come back in projection order: password, createdByMe, created, complaint,
            // vip.
            assertEquals("pw" + id, c.getString(0));
            assertEquals(1, c.getInt(1));
            // own() never wrote created or vip, so both read 0, while complaint is 1 from the
            // update above.
            assertEquals(0, c.getInt(2));
            assertEquals(1, c.getInt(3));
            assertEquals(0, c.getInt(4));
        }
        try {
            resolver.query(item, new String[]{"email"}, null, null, null);
            fail("unknown column");
        } catch (IllegalArgumentException expected) {
            // the store only has its own columns
        }
        assertEquals(1, resolver.delete(item, null, null));
        assertTrue(localRows().isEmpty());
    }

    /**
     * Before my announces opens, one own id is removed from the server and a row for 1002 is
     * stored with a guessed password. The list shows the two the server still has, purges the gone
     * id locally and keeps 1002. Editing 1002 gives Access denied, editing an announce the server
     * removed gives not found, and a list with only 1002 left shows the error instead of the empty
     * notice.
     */
    @Test
    public void ownershipRulesAndPurgeOfGoneAnnounces() {
        int mine = own(2, "Mine: potter by the sea.", 10);
        int also = own(0, "Also mine: baker.", 15);
        int gone = own(2, "Gone: removed on the server.", 20);
        // Removed from the server right after own() stored it locally, leaving an id the device
        // still keeps.
        state().announces.remove(gone);
        MainActivity main = Device.startToFeed();
        // The row holds the literal password guess rather than one made by own().
        storeLocally(1002, "guess");
        MyAnnouncesActivity my = openMyAnnounces(main);
        assertEquals(2, count(my));
        assertTrue(Device.screen(my).contains("Mine: potter"));
        assertFalse("gone ids are purged", localRows().containsKey(gone));
        // Only ids the server reports as gone are purged; 1002 fails on its password instead, so
        // its row stays.
        assertTrue("a wrong password is not purged", localRows().containsKey(1002));

        // Someone else's announce with a guessed password: PermissionDenied.
        EditAnnounceActivity guessed = Device.launch(EditAnnounceActivity.class,
                new Intent().putExtra("bbs.activity.extra.announce.id", "1002"));
        Device.waitUntil("the error", () -> dialog(guessed, "messagedialog") != null);
        assertTrue(Device.screen(guessed).contains("Access denied"));
        ok(dialog(guessed, "messagedialog"));
        assertTrue(guessed.isFinishing());

        // Removed on the server while the list was open: NotExist.
        state().announces.remove(mine);
        state().announces.remove(also);
        Device.tap(my, "Mine: potter");
        Device.leave(my);
        EditAnnounceActivity removed = followEdit();
        Device.waitUntil("the error", () -> dialog(removed, "messagedialog") != null);
        assertTrue(Device.screen(removed).contains("This announce was not found."));

        // Only the guessed one is left, and it cannot load: an error, not "no announces".
        Device.comeBack(my);
        Device.waitUntil("the error", () -> dialog(my, "messagedialog") != null);
        assertTrue(Device.screen(my).contains("Access denied"));
        assertFalse(Device.screen(my).contains("You have no announces yet."));
        // That load also purged the two server-removed rows, leaving only 1002.
        assertEquals(1, localRows().size());
    }

    // ---------------------------------------------------------------- helpers

    private static View profile(MainActivity main) {
        // Returns the view of the first ProfileFragment attached to main, and throws an
        // AssertionError when there is none; callers show page 1 first.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProfileFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no profile tab");
    }

    /** The user scrolls the profile's settings rows to the one at position. */
    private static void scrollSettings(View profile, int position) {
        // The settings_list view wraps the RecyclerView as its first child, so the rows are taken
        // from child 0.
        RecyclerView rows = (RecyclerView) ((ViewGroup) profile.findViewById(R.id.settings_list)).getChildAt(0);
        rows.scrollToPosition(position);
        // Runs the main-looper tasks due within 100 ms of fake time, so the target row is laid out
        // before it is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * findText matches on the start of a TextView's text, so the caller's text can be a prefix.
     */
    private static boolean shows(View root, String text) {
        TextView view = findText(root, text);
        if (view == null) {
            return false;
        }
        // Any ancestor up to, but not including, root that is not VISIBLE means the text is not
        // shown; root's own visibility is not checked.
        for (View v = view; v != root; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Waits for the profile's more button to become visible, so callers seed own announces before
     * calling this.
     */
    private static MyAnnouncesActivity openMyAnnounces(MainActivity main) {
        main.showPage(1);
        Device.waitUntil("the more button", () -> profile(main).findViewById(R.id.more_announces_button).getVisibility() == View.VISIBLE);
        profile(main).findViewById(R.id.more_announces_button).performClick();
        Device.leave(main);
        MyAnnouncesActivity my = Device.follow(MyAnnouncesActivity.class);
        // Returns once the list's loading view is no longer VISIBLE, so counts and taps see the
        // loaded list.
        Device.waitUntil("my announces", () -> my.findViewById(R.id.feed_loading_view).getVisibility() != View.VISIBLE);
        return my;
    }

    private static int count(MyAnnouncesActivity my) {
        // Counts the adapter's items, not the laid-out views, so rows off screen count too.
        return ((RecyclerView) my.findViewById(R.id.announces_feed_fragment_listview)).getAdapter().getItemCount();
    }

    private static EditAnnounceActivity followEdit() {
        EditAnnounceActivity edit = Device.follow(EditAnnounceActivity.class);
        // Also stops on a messagedialog, so the same helper serves the cases where loading fails
        // with an error.
        Device.waitUntil("the edit form", () -> edit.findViewById(R.id.activity_main_loading_view).getVisibility() != View.VISIBLE
                || dialog(edit, "messagedialog") != null);
        return edit;
    }

    private static void saveEdit(EditAnnounceActivity edit) {
        // Requires the success dialog to read Changes saved and the screen to finish after OK;
        // callers then check what, if anything, was started.
        edit.findViewById(R.id.confirm_ok_btn_group).performClick();
        Device.waitUntil("the saved dialog", () -> dialog(edit, "messagedialog") != null);
        assertTrue(Device.screen(edit).contains("Changes saved"));
        ok(dialog(edit, "messagedialog"));
        assertTrue(edit.isFinishing());
    }

    /** A VIEW intent for a link, checked to reach the given activity through the manifest. */
    private static Intent link(Class<?> activity, String uri) {
        // CATEGORY_BROWSABLE limits the match to intent filters that declare it, as links followed
        // from a browser or mail app require.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity with flags 0 returns the best match; with no match the null result stops
        // the test here.
        assertEquals(activity.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return intent;
    }

    /**
     * Writes only a local row, unlike own(), so its password need not be the one the server holds
     * for that id.
     */
    private static void storeLocally(int id, String password) {
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("password", password);
        row.put("createdByMe", true);
        RuntimeEnvironment.getApplication().getContentResolver().insert(BBSContentProvider.ANNOUNCES_CONTENT_URI, row);
    }
}
