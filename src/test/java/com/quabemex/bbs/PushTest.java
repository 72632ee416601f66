/*
 * Checks push behaviour end to end under Robolectric against the stub server's shared State. The
 * first test seeds an earlier Play-services check and launches. It then follows registration into
 * GcmModel and into the session's gcmToken on the server, and goes on through a restart, the Info
 * screen, the push-debug actions and the upstream test message. The second test posts a fresh
 * announce, feeds GCM broadcasts through receivePush, taps notifications through open and reads
 * the server's pushViews, undoing both server changes in finally. The run helper registers its
 * receiver before dispatching an action, then waits for the action's result broadcast.
 */
package com.quabemex.bbs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quabemex.bbs.activity.InfoActivity;
import com.quabemex.bbs.activity.LaunchActivity;
import com.quabemex.bbs.activity.MainActivity;
import com.quabemex.bbs.activity.SearchParamsActivity;
import com.quabemex.bbs.controller.actions.ActionsManager;
import com.quabemex.bbs.controller.actions.BroadcastManager;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.PushDebugStatusData;
import com.quabemex.bbs.controller.actions.data.SwitchPushDebugData;
import com.quabemex.bbs.controller.actions.data.TokenData;
import com.quabemex.bbs.controller.notifications.GcmIntentService;
import com.quabemex.bbs.model.GcmModel;
import com.quabemex.bbs.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import bbs.stub.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2 of the push issue: GCM registration at the start, and receiving and opening pushes. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    @Test
    public void startRegistersWithGcmAndKeepsTheAssociation() {
        // A check on an earlier start found Play services installed.
        GcmModel.getInstance().setPlayServicesSupportChecked(true);
        // Both flags are saved before launch, so the start-up finds them in storage.
        GcmModel.getInstance().setPlayServicesInstalled(true);
        GcmModel.getInstance().save();
        Device.launch(LaunchActivity.class, null);
        Device.follow(SearchParamsActivity.class);

        // The registration id must start with "gcm-" and be stored on the server under the current
        // session as its gcmToken.
        String regId = GcmModel.getInstance().getRegId();
        assertTrue(regId.startsWith("gcm-"));
        assertTrue(GcmModel.getInstance().getIsTokenAssociated());
        String sid = UserModel.getInstance().getSession();
        assertEquals(regId, Device.server().state.sessions.get(sid).gcmToken);

        // After a restart the id and its association are read back from storage, and a launch goes
        // to MainActivity, not the search form, with the same session.
        Device.restart();
        assertEquals(regId, GcmModel.getInstance().getRegId());
        assertTrue(GcmModel.getInstance().getIsTokenAssociated());
        Device.launch(LaunchActivity.class, null);
        Device.follow(MainActivity.class);
        assertEquals(sid, UserModel.getInstance().getSession());

        // The Info screen shows the token; its push-debug switch stays hidden, as the code has it.
        InfoActivity info = Device.launch(InfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class));
        assertTrue(Device.screen(info).contains(regId));
        assertEquals(View.GONE, info.findViewById(R.id.switcher_push_debug).getVisibility());

        // The push-debug paths answer from the server's state.
        assertTrue(((PushDebugStatusData) run("com.quabemex.bbs.debug_push.switch", new SwitchPushDebugData(regId, true))).isDebugMode());
        assertTrue(Device.server().state.pushDebug.get(regId));
        assertTrue(((PushDebugStatusData) run("com.quabemex.bbs.debug_push.status", new TokenData(regId))).isDebugMode());
        run("com.quabemex.bbs.debug_push.switch", new SwitchPushDebugData(regId, false));
        assertFalse(((PushDebugStatusData) run("com.quabemex.bbs.debug_push.status", new TokenData(regId))).isDebugMode());

        // The test message goes upstream through GCM.
        int sent = GoogleCloudMessaging.SENT_MESSAGES.size();
        run("com.quabemex.gcm.test.message", null);
        Bundle message = GoogleCloudMessaging.SENT_MESSAGES.get(sent);
        assertEquals("33", message.getString("message_id"));
        assertEquals("Hello World", message.getString("my_message"));
    }

    @Test
    public void openedPushBringsTheFeedBackReloadedAndIsCounted() {
        MainActivity main = Device.startToFeed();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        State.Announce fresh = addVipAnnounce("Just posted: looking for a walking partner in Leeds.");
        // This is the server's live list, so the waits below see new entries; before is the size
        // that finally trims back to.
        List<com.google.gson.JsonObject> views = Device.server().state.pushViews;
        int before = views.size();
        try {
            Notification first = receivePush("Someone new is looking for you", 101);
            assertEquals("Someone new is looking for you", first.extras.getString(Notification.EXTRA_TEXT));
            // A message without text shows nothing new.
            assertEquals(first, receivePush(null, 102));

            open(first, main);
            assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
            Device.waitUntil("the reloaded feed", () -> Device.screen(main).contains(fresh.text));
            // Opening the notification must record exactly one push view on the server.
            Device.waitUntil("the push view", () -> views.size() == before + 1);

            open(receivePush("Two more announces match your search", 103), main);
            Device.waitUntil("the second push view", () -> views.size() == before + 2);
            // Views arrive in the order opened, each carrying the pushId and pushTypeAlias from
            // the message's custom JSON; 102 showed no new notification and was never opened, so
            // it has no view.
            assertEquals(101, views.get(before).get("pushId").getAsInt());
            assertEquals(103, views.get(before + 1).get("pushId").getAsInt());
            assertEquals("new_announces", views.get(before + 1).get("pushTypeAlias").getAsString());
        } finally {
            // Server state is shared, so the added announce and every new view are removed even
            // when an assertion fails.
            Device.server().state.announces.remove(fresh.id);
            while (views.size() > before) {
                views.remove(views.size() - 1);
            }
        }
    }

    /**
     * The device's part of a GCM message: the RECEIVE broadcast to the app, then the job its
     * receiver enqueued; returns the notification shown afterwards (null if none).
     */
    private static Notification receivePush(String text, int pushId) {
        Context app = RuntimeEnvironment.getApplication();
        // The RECEIVE action with the app's package as category is the GCM broadcast the app's
        // receiver answers.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        if (text != null) {
            push.putExtra("message", text);
        }
        // The pushStatData object travels with the push; its pushId and pushTypeAlias are what
        // opening the notification reports back.
        push.putExtra("custom", "{\"pushStatData\":{\"pushId\":" + pushId + ",\"pushTypeAlias\":\"new_announces\"}}");
        app.sendBroadcast(push);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The receiver enqueues a job rather than showing anything itself; the test waits until
        // the scheduler holds it.
        Device.waitUntil("the push job", () -> !scheduler.getAllPendingJobs().isEmpty());
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(GcmIntentService.class.getName(), job.getService().getClassName());
        // Cancelling keeps the scheduler empty, so the next call's wait and get(0) see only that
        // call's job.
        scheduler.cancel(job.getId());
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class).create().get();
        // The test runs the job's work itself with the intent that was broadcast, instead of
        // letting the scheduler start the service.
        ReflectionHelpers.callInstanceMethod(service, "onHandleWork", ReflectionHelpers.ClassParameter.from(Intent.class, push));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Only the first notification is returned, so a push without text, which posts nothing,
        // returns the one shown earlier.
        return shown.isEmpty() ? null : shown.get(0);
    }

    /** The user taps the notification; MainActivity, on top, gets its intent (single top). */
    private static void open(Notification notification, MainActivity main) {
        // The intent saved inside the PendingIntent is what a tap would start.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        // The intent goes to the running activity as a new intent, as single top implies, rather
        // than starting a second MainActivity.
        Device.newIntent(main, intent);
    }

    private static State.Announce addVipAnnounce(String text) {
        State state = Device.server().state;
        // Like the first announce the default search finds.
        State.Announce like = null;
        for (State.Announce a : state.announceList()) {
            // The like == null check keeps the first match and skips later ones; with no match
            // like stays null and the copying below throws NullPointerException.
            if (like == null && a.status == 2 && a.iAm.equals("2") && a.lookFor.equals("1") && a.target.equals("6")
                    && a.age <= 40) {
                like = a;
            }
        }
        State.Announce a = new State.Announce();
        // getAndIncrement gives an id not yet handed out by this state.
        a.id = state.nextAnnounceId.getAndIncrement();
        a.password = "pass" + a.id;
        a.text = text;
        a.age = like.age;
        a.iAm = like.iAm;
        a.lookFor = like.lookFor;
        a.target = like.target;
        a.location = like.location;
        a.lang = like.lang;
        // Status 2 and confirmed copy the matched announce's filter, and vipUntil 3600 past
        // State.now() makes the announce VIP from creation.
        a.status = 2;
        a.confirmed = true;
        a.created = State.now();
        a.vipUntil = State.now() + 3600;
        a.vipPeriod = 3600;
        state.announces.put(a.id, a);
        return a;
    }

    /** Runs an action through the app's dispatch and returns its result data. */
    private static ActionData run(String action, ActionData data) {
        // A one-element array lets the anonymous receiver hand the intent back to this method.
        Intent[] result = new Intent[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = intent;
            }
        };
        // The receiver is registered before doAction, so a result broadcast sent at once is not
        // lost.
        BroadcastManager.getInstance().registerReceiver(receiver, action, "PushTest");
        ActionsManager.getsInstance().doAction(action, data);
        Device.waitUntil(action, () -> result[0] != null);
        BroadcastManager.getInstance().unregisterReceiver(receiver);
        // The action name is the failure message; EXTRA_ACTION_SUCCESS counts as false when
        // absent.
        assertTrue(action, result[0].getBooleanExtra(ActionsManager.EXTRA_ACTION_SUCCESS, false));
        return result[0].getParcelableExtra(ActionsManager.EXTRA_ACTION_PARCELABLE_DATA);
    }
}
