package com.quabemex.bbs;

import android.app.Dialog;
import android.view.View;

import com.quabemex.bbs.activity.LaunchActivity;
import com.quabemex.bbs.activity.MainActivity;
import com.quabemex.bbs.activity.SearchParamsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): runs the API server of stubs/ and the app against it, as a
 * device starts it, and prints each screen it reaches with the text it shows. The user's taps are
 * named in the output.
 */
@RunWith(RobolectricTestRunner.class)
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
    }
}
