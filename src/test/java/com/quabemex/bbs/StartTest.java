package com.quabemex.bbs;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quabemex.bbs.activity.LaunchActivity;
import com.quabemex.bbs.activity.MainActivity;
import com.quabemex.bbs.activity.SearchParamsActivity;
import com.quabemex.bbs.controller.analytics.AnalyticsEventsListener;
import com.quabemex.bbs.controller.settings.BBSSettings;
import com.quabemex.bbs.model.GcmModel;
import com.quabemex.bbs.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void firstStartGetsSessionAndShowsFeedAfterSearch() {
        MainActivity main = Device.startToFeed();
        assertFalse(UserModel.getInstance().getSession().isEmpty());
        assertTrue(UserModel.getInstance().isAuthTokenAvailable());
        RecyclerView feed = main.findViewById(R.id.announces_feed_fragment_listview);
        assertTrue(feed.getAdapter().getItemCount() > 3);
        assertTrue(BBSSettings.getInstance().isFirstLaunch());
    }

    @Test
    public void laterStartWithDataKeptGoesStraightToFeed() {
        Device.startToFeed();
        String session = UserModel.getInstance().getSession();

        Device.restart();
        Device.launch(LaunchActivity.class, null);
        cancelPlayServicesDialog();
        MainActivity main = Device.follow(MainActivity.class);
        Device.waitUntil("the feed", () -> main.findViewById(R.id.feed_loading_view).getVisibility() != View.VISIBLE);

        assertFalse(BBSSettings.getInstance().isFirstLaunch());
        assertEquals(session, UserModel.getInstance().getSession());
        RecyclerView feed = main.findViewById(R.id.announces_feed_fragment_listview);
        assertTrue(feed.getAdapter().getItemCount() > 3);
        assertNull(Device.peekNextStarted());
    }

    @Test
    public void launchShowsErrorWhileServerIsStoppedAndTapRetries() {
        Device.waitUntil("the app's start-up", () -> BBSApplication.getInstance().isAppInited());
        // A new process, whose stored anonymous user can't be read, starts while the server is stopped.
        SettingsScreensTest.prefs().edit().putString("bbs.settings.user.model.auth.token.obj", "[]").commit();
        UserModel.getInstance().setAuthToken(null);
        ReflectionHelpers.setField(AnalyticsEventsListener.getInstance(), "mAnalyticsClient", null);
        Device.stopServer();
        LaunchActivity launch;
        try {
            Device.restart();
            launch = Device.launch(LaunchActivity.class, null);
            cancelPlayServicesDialog();
            View error = launch.findViewById(R.id.launch_error);
            Device.waitUntil("the launch error", () -> error.getVisibility() == View.VISIBLE);
            assertNull(Device.peekNextStarted());
        } finally {
            Device.server();
        }

        launch.findViewById(R.id.launch_error).performClick();
        cancelPlayServicesDialog();
        MainActivity main = Device.follow(MainActivity.class);
        // The restarted server knew no session: the app got a new one, and the anonymous user, and
        // repeated the call.
        assertTrue(Device.server().state.sessions.containsKey(UserModel.getInstance().getSession()));
        assertEquals(1, Device.server().state.anonUsers.size());
        assertTrue(UserModel.getInstance().isAuthTokenAvailable());
        Device.waitUntil("the feed", () -> main.findViewById(R.id.feed_loading_view).getVisibility() != View.VISIBLE);
    }

    @Test
    public void playServicesFixedFromTheirDialogAreRecorded() {
        LaunchActivity launch = Device.launch(LaunchActivity.class, null);
        // the user takes the dialog's fix, whose screen returns OK
        playServicesDialog().dismiss();
        shadowOf(launch).callOnActivityResult(33, Activity.RESULT_OK, null);
        assertTrue(GcmModel.getInstance().isPlayServicesInstalled());
        Device.follow(SearchParamsActivity.class);
    }

    private static void cancelPlayServicesDialog() {
        playServicesDialog().cancel();
    }

    private static Dialog playServicesDialog() {
        Device.waitUntil("the Play services dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
