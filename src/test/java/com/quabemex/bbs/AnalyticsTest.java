/*
 * Drives the app from a first start to the feed, through an opened push notification and a
 * showcase whose data the app cannot read, while a recorder added to the app's analytics composite
 * captures event names. It then checks the recorded events, the count of the redirect event, and
 * log lines under several tags. recordEvents must run before the screens start, or their events
 * are lost. Changes to the shared server's state are undone before the test ends.
 */
package com.quabemex.bbs;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quabemex.bbs.activity.MainActivity;
import com.quabemex.bbs.activity.ShowcaseActivity;
import com.quabemex.bbs.controller.analytics.AnalyticsClient;
import com.quabemex.bbs.controller.analytics.AnalyticsClientComposite;
import com.quabemex.bbs.controller.analytics.AnalyticsEventsListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 5 of the push issue: analytics events and logs on the way of the app's jobs. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends AppTest {

    @Test
    public void eventsReachTheAppsCompositeAndLogsReachCrashlytics() {
        // Recording begins before the feed opens, so the search and the first page's timed events
        // are caught.
        List<String> events = recordEvents();

        MainActivity main = Device.startToFeed();
        assertTrue(events.contains("Search_From_Screen_Simple"));
        // The recorder marks timed events with start and end prefixes, so both halves are asserted
        // separately.
        assertTrue(events.contains("start Serp_FirstPage_Loaded"));
        assertTrue(events.contains("end Serp_FirstPage_Loaded"));

        // A push notification opened: the redirect is counted once, and the view reaches the server.
        Intent push = new Intent(main, MainActivity.class).setAction(Intent.ACTION_VIEW)
                .putExtra("bbs.extra.update.feed.request", true).putExtra("pushTypeAlias", "daily").putExtra("pushId", 7);
        // The size before the intent; waiting for it to grow and then removing the entry at that
        // index leaves the server's list as it was.
        int views = Device.server().state.pushViews.size();
        Device.newIntent(main, push);
        Device.waitUntil("the push view", () -> Device.server().state.pushViews.size() > views);
        Device.server().state.pushViews.remove(views);
        // Frequency, not contains, so a redirect counted twice fails the test.
        assertEquals(1, Collections.frequency(events, "Notification_To_Feed_Redirect"));

        // The debug log of the screens went to Crashlytics.
        assertFalse(ShadowLog.getLogsForTag("Crashlytics").isEmpty());

        // A showcase the app cannot read is reported to Answers, and the screen stays up.
        JsonObject sms = Device.server().state.showcases.getAsJsonObject("vip").getAsJsonObject("messages")
                .getAsJsonObject("sms_vip_24h");
        // The original element is kept to be put back; a plain string takes its place, which the
        // app fails to read.
        JsonElement vendors = sms.remove("vendors");
        sms.addProperty("vendors", "none");
        try {
            Intent intent = new Intent(main, ShowcaseActivity.class).putExtra("subject.id", 1001).putExtra("product.type", "VipStatus");
            ShowcaseActivity showcase = Device.launch(ShowcaseActivity.class, intent);
            // The app reports the failure from its own work, so the test waits for the first line
            // under that tag instead of checking at once.
            Device.waitUntil("the Answers event", () -> !ShadowLog.getLogsForTag("Answers").isEmpty());
            assertTrue(ShadowLog.getLogsForTag("Answers").get(0).msg.startsWith("Showcase load exception"));
            assertFalse(showcase.isFinishing());
        } finally {
            // Restored even when an assertion fails, since the server's showcase data outlives
            // this test.
            sms.add("vendors", vendors);
        }

        // The app's own log reaches the device log under the app's tag, errors as errors.
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("QuabemexLog");
        assertTrue(log.stream().anyMatch(line -> line.type == Log.DEBUG && line.msg.equals("BBSApplication: App inited")));
        assertTrue(log.stream().anyMatch(line -> line.type == Log.ERROR && line.msg.endsWith(": Exception occurs!")));
    }

    /** The names of the events that reach the composite the application set up, from now on. */
    static List<String> recordEvents() {
        // Synchronized because the app's background work may log events from threads other than
        // the test's.
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        // The composite is read from the listener's private field by reflection; the recorder is
        // added beside the clients it already holds, so real logging goes on.
        AnalyticsClientComposite composite = ReflectionHelpers.getField(AnalyticsEventsListener.getInstance(), "mAnalyticsClient");
        composite.add(new Recorder(events));
        return events;
    }

    /**
     * Records names only: parameters, prices and currencies are dropped, and initClient and
     * logPurchaseFinish record nothing.
     */
    private static final class Recorder implements AnalyticsClient {
        private final List<String> mEvents;

        Recorder(List<String> events) {
            mEvents = events;
        }

        @Override
        public void initClient(Application application) {
        }

        @Override
        public void logEvent(String eventName) {
            mEvents.add(eventName);
        }

        @Override
        public void logEvent(String eventName, Map<String, String> params) {
            mEvents.add(eventName);
        }

        @Override
        public void startTimedEvent(String eventName, Map<String, String> params) {
            mEvents.add("start " + eventName);
        }

        @Override
        public void endTimedEvent(String eventName) {
            mEvents.add("end " + eventName);
        }

        @Override
        public void logPurchaseFinish(Intent purchaseData) {
        }

        @Override
        public void logPurchaseEvent(String eventName, Float price, String currencyId) {
            mEvents.add(eventName);
        }
    }
}
