package com.quabemex.bbs;

import android.app.Dialog;
import android.view.View;

import com.quabemex.bbs.activity.LaunchActivity;
import com.quabemex.bbs.activity.MainActivity;
import com.quabemex.bbs.activity.SearchParamsActivity;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): runs the API server of stubs/ and the app against it, as a
 * device starts it, and prints each screen it reaches with the text it shows. The user's taps are
 * named in the output.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartApp {

    @BeforeClass
    public static void startServer() {
        Device.server();
    }

    private static void print(String step, android.app.Activity activity) {
        System.out.println("\n=== " + step + ": " + activity.getClass().getSimpleName() + " ===\n" + Device.screen(activity));
    }

    @Test
    public void start() {
        LaunchActivity launch = Device.launch(LaunchActivity.class, null);
        print("First start", launch);
        Device.waitUntil("the Play services dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog playServices = ShadowDialog.getLatestDialog();
        print("Google Play services are missing on this device", launch);
        System.out.println("\n(user cancels the dialog)");
        playServices.cancel();

        SearchParamsActivity search = Device.follow(SearchParamsActivity.class);
        Device.waitUntil("the search form", () -> search.findViewById(R.id.activity_main_loading_view).getVisibility() != View.VISIBLE);
        print("Search parameters", search);
        System.out.println("\n(user taps Search)");
        search.findViewById(R.id.confirm_ok_btn_group).performClick();

        MainActivity main = Device.follow(MainActivity.class);
        Device.waitUntil("the feed", () -> main.findViewById(R.id.feed_loading_view).getVisibility() != View.VISIBLE);
        print("Feed", main);

        System.out.println("\n(the app is closed; the device starts it again, its data kept)");
        Device.restart();
        LaunchActivity again = Device.launch(LaunchActivity.class, null);
        cancelPlayServicesDialog("Start after the first; Google Play services are still missing", again);
        MainActivity feed = Device.follow(MainActivity.class);
        Device.waitUntil("the feed", () -> feed.findViewById(R.id.feed_loading_view).getVisibility() != View.VISIBLE);
        print("Feed", feed);
    }

    @Test
    public void startWithServerStopped() {
        System.out.println("\n(a new install: the app starts and gets its session; then the API server stops)");
        Device.waitUntil("the app's start-up", () -> BBSApplication.getInstance().isAppInited());
        Device.stopServer();
        LaunchActivity launch = Device.launch(LaunchActivity.class, null);
        cancelPlayServicesDialog("First start", launch);
        View error = launch.findViewById(R.id.launch_error);
        Device.waitUntil("the launch error", () -> error.getVisibility() == View.VISIBLE);
        print("Start with the server stopped", launch);

        System.out.println("\n(the API server comes back, with none of its sessions; the user taps the error)");
        Device.server();
        error.performClick();
        cancelPlayServicesDialog("Retry", launch);
        SearchParamsActivity search = Device.follow(SearchParamsActivity.class);
        Device.waitUntil("the search form", () -> search.findViewById(R.id.activity_main_loading_view).getVisibility() != View.VISIBLE);
        print("Search parameters", search);
        System.out.println("\n(user taps Search)");
        search.findViewById(R.id.confirm_ok_btn_group).performClick();
        MainActivity main = Device.follow(MainActivity.class);
        Device.waitUntil("the feed", () -> main.findViewById(R.id.feed_loading_view).getVisibility() != View.VISIBLE);
        print("Feed", main);
    }

    private static void cancelPlayServicesDialog(String step, android.app.Activity activity) {
        Device.waitUntil("the Play services dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        print(step, activity);
        System.out.println("\n(user cancels the dialog)");
        ShadowDialog.getLatestDialog().cancel();
    }
}
