package com.quabemex.bbs;

import android.support.v7.widget.RecyclerView;

import com.quabemex.bbs.activity.MainActivity;
import com.quabemex.bbs.controller.settings.BBSSettings;
import com.quabemex.bbs.model.UserModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() {
        Device.server();
    }

    @Test
    public void firstStartGetsSessionAndShowsFeedAfterSearch() {
        MainActivity main = Device.startToFeed();
        assertFalse(UserModel.getInstance().getSession().isEmpty());
        assertTrue(UserModel.getInstance().isAuthTokenAvailable());
        RecyclerView feed = main.findViewById(R.id.announces_feed_fragment_listview);
        assertTrue(feed.getAdapter().getItemCount() > 3);
        assertTrue(BBSSettings.getInstance().isFirstLaunch());
    }
}
