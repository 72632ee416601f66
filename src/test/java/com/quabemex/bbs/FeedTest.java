package com.quabemex.bbs;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quabemex.bbs.activity.EditAnnounceActivity;
import com.quabemex.bbs.activity.MainActivity;
import com.quabemex.bbs.activity.ReplyAnnounceActivity;
import com.quabemex.bbs.activity.SearchParamsActivity;
import com.quabemex.bbs.contentprovider.BBSContentProvider;
import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.controller.filesystem.CacheUtil;
import com.quabemex.bbs.model.api.announces.Announce;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import bbs.stub.State;

import static com.quabemex.bbs.FeedSteps.feed;
import static com.quabemex.bbs.FeedSteps.label;
import static com.quabemex.bbs.FeedSteps.offsetsSince;
import static com.quabemex.bbs.FeedSteps.row;
import static com.quabemex.bbs.FeedSteps.rows;
import static com.quabemex.bbs.FeedSteps.scrollToEnd;
import static com.quabemex.bbs.FeedSteps.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Browse the feed (job 1): pages, labels, pull-to-refresh, opening announces, the error state.
 * The feed searched here ("I am a man looking for a couple") holds only the 23 announces of
 * couples put on the server for this test, 9001 to 9023: two VIP, two of today, then older ones.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends AppTest {

    private static final int FIRST = 9001;
    private static final int LAST = 9023;
    private static final long THREE_DAYS_AGO = State.now() - 3 * 86400;

    @Before
    public void putCouplesOnServer() {
        long now = State.now();
        for (int id = FIRST; id <= LAST; id++) {
            State.Announce a = new State.Announce();
            a.id = id;
            a.password = "pass" + id;
            a.text = "Couple #" + id + " looking for a man";
            a.age = 30;
            a.iAm = "3";
            a.lookFor = "1";
            a.target = "6";
            a.location = "101";
            a.lang = "en";
            a.status = 2;
            a.confirmed = true;
            a.created = id <= 9004 ? now : THREE_DAYS_AGO - 60 * (id - 9004);
            a.vipUntil = id <= 9002 ? now + 3600 : 0;
            server().announces.put(id, a);
        }
    }

    @After
    public void removeCouples() {
        for (int id = FIRST; id <= LAST; id++) server().announces.remove(id);
    }

    /** Feed requests the server had before the couples' search. */
    private int mBefore;

    /** From the feed after a first start, searches the couples' feed; returns it on its first page. */
    private MainActivity couplesFeed() {
        MainActivity first = Device.startToFeed();
        // 9003 was placed from this device: its local row, as placing an announce stores it
        ContentValues own = new ContentValues();
        own.put("_id", 9003);
        own.put("created", false);
        own.put("createdByMe", true);
        own.put("password", "pass9003");
        own.put("vip", false);
        first.getContentResolver().insert(BBSContentProvider.ANNOUNCES_CONTENT_URI, own);

        first.findViewById(R.id.fab).performClick();
        SearchParamsActivity search = FeedSteps.followSearch();
        FeedSteps.pick(search, "lookFor", "Couple");
        mBefore = server().searches.size();
        return FeedSteps.search(search);
    }

    @Test
    public void browseFeed() {
        MainActivity main = couplesFeed();
        RecyclerView feed = feed(main);
        assertEquals(10, rows(feed));

        // VIP first under one VIP label, then one label per day
        assertEquals("VIP", label(row(feed, 0)));
        assertNull(label(row(feed, 1)));
        assertEquals("Today", label(row(feed, 2)));
        assertNull(label(row(feed, 3)));
        String day = new SimpleDateFormat("dd MMMM", Locale.getDefault()).format(new Date((THREE_DAYS_AGO - 60) * 1000));
        assertTrue(label(row(feed, 4)), label(row(feed, 4)).startsWith(day));
        assertNull(label(row(feed, 5)));

        // pages of 10 while offset + 10 < 23, in order and without gaps
        scrollToEnd(feed);
        Device.waitUntil("the second page", () -> rows(feed) == 20);
        scrollToEnd(feed);
        Device.waitUntil("the last page", () -> rows(feed) == 23 && feed.getAdapter().getItemCount() == 23);
        scrollToEnd(feed);
        assertEquals(23, feed.getAdapter().getItemCount());
        assertEquals(Arrays.asList(0, 10, 20), offsetsSince(mBefore));
        assertTrue(Device.text(row(feed, 10)).contains("Couple #9011 "));
        assertTrue(Device.text(row(feed, 22)).contains("Couple #9023 "));

        // pull-to-refresh loads the first page again
        SwipeRefreshLayout refresh = main.findViewById(R.id.announces_feed_fragment_refresh_layout);
        FeedSteps.pullToRefresh(main);
        Device.waitUntil("the refreshed feed", () -> offsetsSince(mBefore).size() == 4 && !refresh.isRefreshing());
        assertEquals(0, (int) offsetsSince(mBefore).get(3));
        assertEquals(10, rows(feed));

        // another's announce opens the reply screen, an own one (with its edit icon) the edit screen
        row(feed, 0).performClick();
        Intent reply = OwnAnnouncesTest.next();
        assertEquals(ReplyAnnounceActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("9002", ((Announce) reply.getParcelableExtra("bbs.activity.extra.announce.model")).getId());
        View own = row(feed, 3);
        assertEquals(View.VISIBLE, own.findViewById(R.id.announces_feed_listview_item_status_common).getVisibility());
        own.performClick();
        Intent edit = OwnAnnouncesTest.next();
        assertEquals(EditAnnounceActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("9003", edit.getStringExtra("bbs.activity.extra.announce.id"));
    }

    @Test
    public void openedAnnounceKeepsItsFlagsAndIdentity() {
        // an announce as the feed hands it to another screen: parceled and read back
        Announce sent = new Announce();
        sent.setId("9001");
        sent.setComplaint(true);
        sent.setVip(true);
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Announce got = Announce.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertTrue(got.isComplaint());
        assertTrue(got.isVip());
        assertFalse(got.isEdit());
        assertEquals(sent, got);
        assertEquals(1, new HashSet<>(Arrays.asList(sent, got)).size());
    }

    @Test
    public void errorStateTapReloads() throws Exception {
        Device.startToFeed();
        // a later start opens the feed with the cached search form and no page
        FormBuilder form = new FormBuilder();
        form.extractFromJSON(new JSONObject(CacheUtil.getInstance().getCachedSearchForm()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("bbs.activity.extra.search.form", form);

        MainActivity main;
        String url = FeedSteps.networkDown();
        try {
            main = Device.launch(MainActivity.class, intent);
            View empty = main.findViewById(R.id.feed_no_results);
            Device.waitUntil("the error state", () -> empty.getVisibility() == View.VISIBLE);
        } finally {
            FeedSteps.networkBack(url);
        }
        String screen = Device.screen(main);
        assertTrue(screen, screen.contains("Something went wrong. Please try again.\nTry again"));

        main.findViewById(R.id.feed_no_results).performClick();
        RecyclerView feed = feed(main);
        Device.waitUntil("the feed", () -> rows(feed) == 10);
        assertEquals(View.GONE, main.findViewById(R.id.feed_no_results).getVisibility());
    }
}
