/*
 * Drives the app through Robolectric from its start to check replying to free and paid announces,
 * complaints, the VIP and instant-answer showcases, and the purchase actions. Tests act on real
 * views and dialog fragments through small helpers such as openReply, type, send, dialog and
 * click. They then check the UI, the server's State maps (replies, complaints, payloads,
 * installations) and the local content provider. Action-level tests skip the UI: run listens for
 * an action's result broadcast, starts the action through ActionsManager and waits for the result.
 * The billing service is one per process, with a static switch that decides whether purchase flows
 * succeed, so resetBilling restores it after every test.
 */
package com.quabemex.bbs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingService;
import com.google.gson.JsonParser;
import com.quabemex.bbs.activity.AddAnnounceActivity;
import com.quabemex.bbs.activity.MainActivity;
import com.quabemex.bbs.activity.ReplyAnnounceActivity;
import com.quabemex.bbs.activity.ShowcaseActivity;
import com.quabemex.bbs.billing.util.BBSPlayHelper;
import com.quabemex.bbs.contentprovider.BBSContentProvider;
import com.quabemex.bbs.controller.actions.ActionsManager;
import com.quabemex.bbs.controller.actions.BroadcastManager;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.AnnounceIdData;
import com.quabemex.bbs.controller.actions.data.payments.DeveloperPayloadData;
import com.quabemex.bbs.controller.actions.data.payments.DeveloperPayloadRequestData;
import com.quabemex.bbs.controller.actions.data.payments.ShowcasesData;
import com.quabemex.bbs.controller.actions.data.payments.SubscriptionsData;
import com.quabemex.bbs.controller.api.ApiManager;
import com.quabemex.bbs.controller.settings.BBSSettings;
import com.quabemex.bbs.model.api.ApiErrorData;
import com.quabemex.bbs.view.dialogs.ComplaintDialog;
import com.quabemex.bbs.view.dialogs.PurchaseIssueDialog;
import com.quabemex.bbs.view.dialogs.ReplyPayRequestDialog;
import com.quabemex.bbs.view.formbuilder.dialogs.ApiResponseDialog;
import com.quabemex.bbs.view.showcase.OperatorPickupDialog;
import com.quabemex.bbs.view.showcase.TextMessageShowCase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import bbs.stub.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reply, complain, the showcases and the purchase actions (jobs 5 to 8), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest extends AppTest {

    /**
     * Each constant is the start of a feed row's text, matched with startsWith in row; the
     * trailing numbers are the announce ids that replies, localFlag and complained look up.
     */
    private static final String FREE = "Cheerful nurse";        // 1001, replies free
    private static final String PAID = "Runner and tea lover";  // 1007, replies paid
    private static final String PAID_TOO = "Architect";         // 1004, replies paid
    private static final String BOOKWORM = "Bookworm";          // 1002

    /**
     * The server's state is read and changed directly by the assertions and by ownAnnounce, so
     * tests see exactly what the app's requests stored.
     */
    private final State mState = Device.server().state;

    /** The billing stand-in is one per process: back to unpaid, owning nothing. */
    @After
    public void resetBilling() {
        // The switch goes off first so that later tests start with unpaid purchase flows.
        paysPurchases(false);
        // Both item types are cleared because buy and the showcase flows can leave subscriptions
        // as well as in-app items owned.
        for (String type : new String[]{"inapp", "subs"}) {
            for (PlayBillingService.OwnedPurchase owned : PlayBillingService.getInstance().getPurchases(type)) {
                // Each owned purchase carries its JSON, and consume takes the purchaseToken read
                // from it, so every owned item is removed before the next test.
                PlayBillingService.getInstance().consume(JsonParser.parseString(owned.json)
                        .getAsJsonObject().get("purchaseToken").getAsString());
            }
        }
    }

    @Test
    public void replyToFreeAndPaidAnnounces() {
        // Each test starts from the app's launch and reaches the feed before touching any screen.
        MainActivity main = Device.startToFeed();

        ReplyAnnounceActivity free = openReply(main, FREE);
        assertTrue(Device.text(free.getWindow().getDecorView()).contains("Cheerful nurse who loves long walks"));
        // A free announce shows the plain send icon, not the coin drawable that coin looks for.
        assertFalse(coin(free));
        assertFalse(sendEnabled(free));
        // Text of spaces only must keep send disabled, so the button depends on non-blank text,
        // not just non-empty text.
        type(free, "   ");
        assertFalse(sendEnabled(free));
        type(free, "See you at example.com tonight");
        assertTrue(sendEnabled(free));
        // The server rejects text containing a link with a dialog, and no reply is stored, as the
        // count of zero below shows.
        send(free);
        ApiResponseDialog links = dialog(free, ApiResponseDialog.class);
        assertTrue(text(links).contains("Links are not allowed"));
        assertEquals(0, replies(1001, "See you at example.com tonight"));
        click(links, R.id.confirm_ok_btn_group);
        // new char[1001] is all '\0', and replacing each with 'a' gives 1001 letters, one past the
        // server's 1000-character limit.
        type(free, new String(new char[1001]).replace('\0', 'a'));
        send(free);
        // The length error arrives as a toast, not a dialog, so the wait is for any toast, whose
        // custom text view is then read.
        Device.waitUntil("the server's text error", () -> ShadowToast.getLatestToast() != null);
        assertEquals("The message is too long (at most 1000 characters).",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        type(free, "Hello, I like bad jokes too.");
        send(free);
        ApiResponseDialog sent = dialog(free, ApiResponseDialog.class);
        assertTrue(text(sent).contains("Your message has been sent to the author."));
        click(sent, R.id.confirm_ok_btn_group);
        // Confirming the sent dialog closes the reply screen, and the feed row then shows the
        // answered icon.
        assertTrue(free.isFinishing());
        assertEquals(1, replies(1001, "Hello, I like bad jokes too."));
        assertTrue(answeredInFeed(main, FREE));
        // The local provider row for the answered announce gets its created column set to 1.
        assertEquals(1, localFlag(1001, "created"));

        ReplyAnnounceActivity paid = openReply(main, PAID);
        // A paid announce swaps the send icon for the coin drawable before anything is typed.
        assertTrue(coin(paid));
        type(paid, "Tea at dawn?");
        send(paid);
        ReplyPayRequestDialog pay = dialog(paid, ReplyPayRequestDialog.class);
        assertTrue(text(pay).contains("Replies to this announce are paid."));
        // Cancelling the payment request closes the reply screen, and the feed row stays
        // unanswered.
        click(pay, R.id.confirm_cancel_btn_group);
        assertTrue(paid.isFinishing());
        assertFalse(answeredInFeed(main, PAID));

        ReplyAnnounceActivity again = openReply(main, PAID);
        type(again, "Tea at dawn, then?");
        send(again);
        // Confirming payment starts the showcase for a result with request code 1017, after the
        // server has already stored the reply with needPay set.
        click(dialog(again, ReplyPayRequestDialog.class), R.id.confirm_ok_btn_group);
        Device.waitUntil("the showcase", () -> shadowOf(again).peekNextStartedActivityForResult() != null);
        assertEquals(1017, shadowOf(again).peekNextStartedActivityForResult().requestCode);
        Intent showcase = Device.peekNextStarted();
        assertEquals(ShowcaseActivity.class.getName(), showcase.getComponent().getClassName());
        assertEquals("AnnounceReply", showcase.getStringExtra("product.type"));
        // The showcase's subject.id is the stored reply's id, which links the later purchase to
        // this reply.
        State.Reply reply = mState.replies.get(showcase.getIntExtra("subject.id", -1));
        assertEquals("Tea at dawn, then?", reply.text);
        assertTrue(reply.needPay);
    }

    @Test
    public void complainAboutAnnounces() {
        MainActivity main = Device.startToFeed();
        // texts and ids are paired by index, and i also picks list row i+1 and the expected cause
        // id i+2. For example, i=0 clicks row 1 of Bookworm's list and expects cause "2", and i=1
        // clicks row 2 for announce 1001 and expects cause "3".
        String[] texts = {BOOKWORM, FREE};
        int[] ids = {1002, 1001};
        for (int i = 0; i < texts.length; i++) {
            ReplyAnnounceActivity reply = openReply(main, texts[i]);
            shadowOf(reply).clickMenuItem(R.id.menu_action_complaint);
            ComplaintDialog causes = dialog(reply, ComplaintDialog.class);
            assertTrue(text(causes).contains("Spam or advertising\nOffensive or rude text\nFake announce"));
            ListView list = causes.getDialog().findViewById(R.id.dialog_complaint_listview);
            // The clicked child view, its position and its id are all passed as i+1, so the child
            // index must equal the list position.
            list.performItemClick(list.getChildAt(i + 1), i + 1, i + 1);
            ApiResponseDialog result = dialog(reply, ApiResponseDialog.class);
            assertTrue(text(result).contains("Complaint sent"));
            assertTrue(complained(ids[i], String.valueOf(i + 2)));
            assertEquals(1, localFlag(ids[i], "complaint"));
            click(result, R.id.confirm_ok_btn_group);
            assertTrue(reply.isFinishing());
            // After a complaint the announce leaves the feed, so row scans every position and
            // finds nothing.
            assertNull(row(main, texts[i]));
        }
    }

    @Test
    public void showcasesForVipAndInstantAnswer() {
        MainActivity main = Device.startToFeed();

        // VIP: an announce added with VIP on
        main.showPage(1);
        // The add button on feed page 1 opens the add-announce form.
        main.findViewById(R.id.fab).performClick();
        AddAnnounceActivity add = Device.follow(AddAnnounceActivity.class);
        // The form's fields exist only after its loading view hides, so the field lookups below
        // must wait for that.
        Device.waitUntil("the add form", () -> add.findViewById(R.id.activity_main_loading_view).getVisibility() != View.VISIBLE);
        ((EditText) add.getFragment().getWidgetForField("text").findViewById(R.id.fb_widget_main_textview)).setText("Quiet man who likes chess.");
        ((EditText) add.getFragment().getWidgetForField("email").findViewById(R.id.fb_widget_main_textview)).setText("chess@example.com");
        ((CompoundButton) add.getFragment().getWidgetForField("make_vip").findViewById(R.id.switch_vip)).setChecked(true);
        add.findViewById(R.id.confirm_ok_btn_group).performClick();
        // Confirming the server's response dialog moves straight on to the VIP showcase for the
        // new announce.
        click(dialog(add, ApiResponseDialog.class), R.id.confirm_ok_btn_group);
        ShowcaseActivity vip = followShowcase();
        assertEquals("VipStatus", vip.getIntent().getStringExtra("product.type"));
        int announceId = vip.getIntent().getIntExtra("subject.id", -1);
        // The server stored the announce with makeVip set, and subject.id in the showcase intent
        // is its id.
        assertTrue(mState.announces.get(announceId).makeVip);
        // Device.text joins the product list's texts with newlines, so each product reads as
        // title, description and price in that order.
        String play = Device.text(vip.findViewById(R.id.activity_recyclerview));
        assertTrue(play, play.contains("VIP status for 24 hours\nYour announce stays at the top of the feed for 24 hours.\n£1.99"));
        assertTrue(play, play.contains("VIP status for 72 hours\nYour announce stays at the top of the feed for 72 hours.\n£3.99"));

        // The SMS page is found among the pager's children by its class before its tab is
        // selected.
        View sms = smsPage(vip);
        vip.findViewById(R.id.showcase_tabs_sms).performClick();
        assertTrue(Device.text(sms).contains("Operator A\nPrice\n1.50 GBP\nSend to\n80001\nMessage text\nVIP 24"));
        // Picking row 1 in the operator dialog switches the label to Operator B, yet the SMS
        // intent below still goes to 80001 with the text VIP 24.
        sms.findViewById(R.id.text_showcase_operator).performClick();
        OperatorPickupDialog operators = dialog(vip, OperatorPickupDialog.class);
        ListView list = operators.getDialog().findViewById(R.id.fb_widget_main_listview);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("Operator B", ((TextView) sms.findViewById(R.id.text_showcase_operator)).getText().toString());
        sms.findViewById(R.id.confirm_ok_btn_group).performClick();
        // The next started intent must be a plain SMS view intent whose body is the showcase's
        // message text.
        Intent smsIntent = OwnAnnouncesTest.next();
        assertEquals(Intent.ACTION_VIEW, smsIntent.getAction());
        assertEquals("sms:80001", smsIntent.getData().toString());
        assertEquals("VIP 24", smsIntent.getStringExtra("sms_body"));

        // An unpaid purchase flow: the issue dialog, repeat, cancel
        vip.findViewById(R.id.showcase_tabs_play).performClick();
        // Issued payloads for this product and announce are counted before the click, so each
        // purchase attempt can be shown to request exactly one new payload.
        int payloads = payloads("vip_24h", String.valueOf(announceId));
        // The billing switch is off here, so the purchase flow fails and the issue dialog appears.
        product(vip, 0).performClick();
        // while the purchase runs, a swipe that starts on a product does not move the pages
        swipe(vip.findViewById(R.id.viewPager), product(vip, 0));
        // A scroll offset of 0 after the swipe shows the pager ignored a drag that started on a
        // product while the purchase was running.
        assertEquals(0, vip.findViewById(R.id.viewPager).getScrollX());
        PurchaseIssueDialog issue = dialog(vip, PurchaseIssueDialog.class);
        assertTrue(text(issue).contains("The store could not complete the purchase.\nCancel\nTry again"));
        // The failed attempt has requested one new payload, and the retry below requests a second
        // one.
        assertEquals(payloads + 1, payloads("vip_24h", String.valueOf(announceId)));
        click(issue, R.id.confirm_ok_btn_group);
        PurchaseIssueDialog again = dialog(vip, PurchaseIssueDialog.class);
        // Try again shows a new dialog instance, compared by reference, not the first one reused.
        assertTrue(again != issue);
        assertEquals(payloads + 2, payloads("vip_24h", String.valueOf(announceId)));
        click(again, R.id.confirm_cancel_btn_group);
        // After cancel the dialog is gone or hidden, while the showcase itself stays open.
        assertFalse(again.getDialog() != null && again.getDialog().isShowing());
        assertFalse(vip.isFinishing());
        // vipUntil stays 0 because neither attempt was paid.
        assertEquals(0, mState.announces.get(announceId).vipUntil);
        // The home menu item finishes the showcase.
        shadowOf(vip).clickMenuItem(android.R.id.home);
        assertTrue(vip.isFinishing());

        // Instant answer after a paid reply, paid by the billing stand-in (test code only)
        main.showPage(0);
        // Back on feed page 0, a paid announce leads to the instant-answer showcase instead of the
        // VIP one.
        ReplyAnnounceActivity reply = openReply(main, PAID);
        type(reply, "Shall we run together?");
        send(reply);
        click(dialog(reply, ReplyPayRequestDialog.class), R.id.confirm_ok_btn_group);
        ShowcaseActivity instant = followShowcase();
        String instantPlay = Device.text(instant.findViewById(R.id.activity_recyclerview));
        assertTrue(instantPlay, instantPlay.contains("Instant reply for 7 days\nYour replies reach the author at once, for 7 days.\n£4.99"));
        assertTrue(instantPlay, instantPlay.contains("Instant reply for 30 days\nYour replies reach the author at once, for 30 days.\n£9.99"));
        // The SMS page of this showcase lists number 80002 and the text REPLY 7.
        assertTrue(Device.text(smsPage(instant)).contains("80002\nMessage text\nREPLY 7"));
        // The switch turns on only just before this purchase, and resetBilling turns it off after
        // the test.
        paysPurchases(true);
        product(instant, 0).performClick();
        PurchaseIssueDialog bought = dialog(instant, PurchaseIssueDialog.class);
        assertTrue(text(bought).contains("Instant answer bought"));
        click(bought, R.id.confirm_ok_btn_group);
        // The showcase ends with RESULT_OK, and returnResult hands that result to the reply screen
        // under code 1017, which then closes.
        assertEquals(Activity.RESULT_OK, shadowOf(instant).getResultCode());
        assertTrue(instant.isFinishing());
        Device.returnResult(reply, instant, 1017);
        assertTrue(reply.isFinishing());
        assertTrue(answeredInFeed(main, PAID));
        // The reply the purchase paid for is found by the showcase's subject.id and is now marked
        // paid.
        State.Reply paidReply = mState.replies.get(instant.getIntent().getIntExtra("subject.id", -1));
        assertTrue(paidReply.paid);
        // The instant answer gives the installation a paidReplyUntil in the future, and that
        // period covers later replies.
        assertTrue(mState.installations.get(BBSSettings.getInstance().getInstallationId()).paidReplyUntil > State.now());

        // With the instant answer bought, a reply to another paid announce needs no payment
        ReplyAnnounceActivity next = openReply(main, PAID_TOO);
        // A second paid announce gets no payment request, because the installation's paid period
        // is still running, and the server answers Message sent.
        type(next, "Which museum first?");
        send(next);
        assertTrue(text(dialog(next, ApiResponseDialog.class)).contains("Message sent"));
    }

    @Test
    public void purchaseSyncAndUncalledActions() {
        // The feed start is needed only so that the app is set up; the rest of this test runs
        // actions directly.
        Device.startToFeed();
        // The announce goes straight into server state, so the purchases below have a real subject
        // id.
        State.Announce mine = ownAnnounce();

        // Posting the installation id registers this installation on the server, and the purchase
        // actions below are tied to that id.
        Intent installation = run("com.quabemex.bbs.post.installation.id", null);
        assertTrue(success(installation));
        String installationId = BBSSettings.getInstance().getInstallationId();
        assertTrue(mState.installations.containsKey(installationId));

        // product.purchase.new: a purchase with a payload the server issued, then one it did not
        String payload = payload("vip_24h", mine.id);
        // The payload was issued by the server for this product and announce, and the token
        // includes the announce id so that it is distinct.
        Intent posted = run("com.quabemex.bbs.product.purchase.new", purchaseJson(installationId, "vip_24h", payload, "tok-24h-" + mine.id));
        assertTrue(success(posted));
        // The result's JSON data carries an isAuth field.
        assertTrue(posted.getStringExtra(ActionsManager.EXTRA_ACTION_GSON_DATA).contains("\"isAuth\""));
        long vipUntil = mine.vipUntil;
        // 86400 seconds is 24 hours, and subtracting 60 seconds allows for time passing between
        // the server's write and this check.
        assertTrue(vipUntil >= State.now() + 86400 - 60);
        // A payload the server never issued makes the purchase fail with PurchaseIgnoredByApi.
        Intent refused = run("com.quabemex.bbs.product.purchase.new", purchaseJson(installationId, "vip_24h", "dp-made-up", "tok-x"));
        assertFalse(success(refused));
        assertEquals(ApiManager.ErrorCase.PurchaseIgnoredByApi, ((ApiErrorData) data(refused)).getCase());

        // product.reply.subscriptions.get: not subscribed -> the subscriptions on offer
        SubscriptionsData offer = (SubscriptionsData) data(run("com.quabemex.bbs.product.reply.subscriptions.get", null));
        assertFalse(offer.haveActiveSubscriptions());
        // With no subscription held, the server offers two subscriptions.
        assertEquals(2, offer.getShowcaseSubscriptions().size());

        // The market holds a subscription and a VIP purchase the server was never told of
        buy(BBSPlayHelper.ITEM_TYPE_SUBS, "instant_reply_30day_10gbp", payload("instant_reply_30day_10gbp", 0));
        // Both purchases are made only with the billing service, and the server is not told of
        // them.
        buy(BBSPlayHelper.ITEM_TYPE_INAPP, "vip_72h", payload("vip_72h", mine.id));

        // left_time is 0 for this installation -> restore -> the period is read again
        Intent subscribed = run("com.quabemex.bbs.product.reply.subscriptions.get", null);
        // This time the action finds the held subscription, posts it and reads the paid period
        // again, as the larger left time shows.
        assertTrue(success(subscribed));
        SubscriptionsData active = (SubscriptionsData) data(subscribed);
        assertTrue(active.haveActiveSubscriptions());
        // 2592000 seconds is 30 days, again with 60 seconds of slack.
        assertTrue(active.paymentPeriodLeft() > 2592000 - 60);
        assertTrue(mState.installations.get(installationId).paidReplyUntil > State.now() + 2592000 - 60);

        // Opening a showcase syncs first: the VIP purchase is posted and consumed
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShowcaseActivity.class)
                .putExtra("subject.id", mine.id).putExtra("product.type", "VipStatus");
        // The showcase is launched directly with the same extras the app would pass for a VIP
        // purchase.
        ShowcaseActivity showcase = Device.launch(ShowcaseActivity.class, open);
        waitForShowcase(showcase);
        // Opening the showcase posted and consumed the in-app VIP purchase, and the subscription
        // stays owned.
        assertTrue(PlayBillingService.getInstance().getPurchases("inapp").isEmpty());
        assertEquals(1, PlayBillingService.getInstance().getPurchases("subs").size());
        // The VIP period grows by 259200 seconds (72 hours) on top of the earlier 24-hour value.
        assertTrue(mine.vipUntil >= vipUntil + 259200);
    }

    @Test
    public void purchaseErrorPaths() {
        // Each step below runs an action directly and checks only its success flag or data.
        Device.startToFeed();
        // A product the server does not sell gets no payload
        assertFalse(success(run("com.quabemex.bbs.product.developer.payload",
                new DeveloperPayloadRequestData("gold_coins", "0"))));

        // A subscription the server did not issue a payload for: restore refused
        buy(BBSPlayHelper.ITEM_TYPE_SUBS, "instant_reply_7day_5gbp", "dp-not-issued");
        // Restoring a subscription whose payload the server never issued fails.
        assertFalse(success(run("com.quabemex.bbs.product.reply.subscriptions.get", null)));
        // consume.all still succeeds, and the installation's paid period stays 0.
        assertTrue(success(run("com.quabemex.bbs.product.consume.all", null)));
        assertEquals(0, mState.installations.get(BBSSettings.getInstance().getInstallationId()).paidReplyUntil);

        // While a subscription is held, the reply showcase offers no subscriptions, only SMS
        ShowcasesData showcase = (ShowcasesData) data(run("com.quabemex.bbs.payments.reply.showcase", new AnnounceIdData("")));
        // The Play part of the reply showcase is empty, while its SMS entry sms_reply_7day still
        // gives the number 80002.
        assertTrue(showcase.getPlayShowcase().isEmpty());
        assertEquals("80002", showcase.getTextMessageShowcase().get("sms_reply_7day").recipientPhonenUmber);
    }

    // ------------------------------------------------------------------

    private State.Announce ownAnnounce() {
        // The id comes from the server's shared counter, so it never clashes with ids the app's
        // requests create.
        State.Announce a = new State.Announce();
        a.id = mState.nextAnnounceId.getAndIncrement();
        // The password and text are derived from the id, and created is set to now; the announce
        // has no payload and no VIP period yet.
        a.password = "own" + a.id;
        a.text = "Awaiting the e-mail confirm.";
        a.age = 30;
        a.iAm = "1";
        a.lookFor = "2";
        a.target = "6";
        a.location = "101";
        a.lang = "en";
        a.created = State.now();
        // The announce enters the server's map directly, without passing through any app request.
        mState.announces.put(a.id, a);
        return a;
    }

    /**
     * Asks the server for a developer payload for a product and subject, and fails the test at
     * once if it is refused. Subscriptions pass 0 as the subject.
     */
    private String payload(String sku, int subject) {
        Intent result = run("com.quabemex.bbs.product.developer.payload", new DeveloperPayloadRequestData(sku, String.valueOf(subject)));
        assertTrue(success(result));
        return ((DeveloperPayloadData) data(result)).getPayload();
    }

    /**
     * Builds the purchase JSON by plain string joins without escaping, so the arguments must not
     * contain quotes or backslashes. purchaseState is always "0".
     */
    private static String purchaseJson(String installationId, String sku, String payload, String token) {
        return "{\"installationId\":\"" + installationId + "\",\"productId\":\"" + sku + "\",\"externalTransactionParams\":"
                + "{\"packageName\":\"com.quabemex.bbs\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":\"0\","
                + "\"developerPayloadId\":\"" + payload + "\",\"orderId\":\"GPA.test\"}}";
    }

    /** The billing stand-in's switch, which only tests turn: true makes every later purchase flow paid. */
    private static void paysPurchases(boolean pays) {
        // Sets a private static field by reflection, so the setting applies to every billing
        // helper in the process until it is changed again.
        ReflectionHelpers.setStaticField(PlayBillingService.class, "sPaysPurchases", pays);
    }

    /** The market's part: a paid purchase flow through the app's billing helper. */
    private static void buy(String type, String sku, String payload) {
        // The switch is on only for this one flow and turns off again before the assert.
        paysPurchases(true);
        // A new helper is made per purchase, and its setup listener ignores the result.
        BBSPlayHelper helper = new BBSPlayHelper(RuntimeEnvironment.getApplication(), "key");
        helper.startSetup(result -> { });
        // A one-element array lets the listener lambda record the outcome.
        boolean[] paid = new boolean[1];
        BBSPlayHelper.OnIabPurchaseFinishedListener listener = (result, purchase) -> paid[0] = result.isSuccess();
        if (type.equals(BBSPlayHelper.ITEM_TYPE_SUBS)) {
            // Both flows pass a null activity and request code 8736, and the assert after them
            // expects the listener to have run by then.
            helper.launchSubscriptionPurchaseFlow(null, sku, 8736, listener, payload);
        } else {
            helper.launchPurchaseFlow(null, sku, 8736, listener, payload);
        }
        paysPurchases(false);
        assertTrue(paid[0]);
    }

    /** Runs an action through ActionsManager and returns its result broadcast. */
    private static Intent run(String action, Object data) {
        // The one-element array lets the anonymous receiver hand back the broadcast intent.
        Intent[] result = new Intent[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = intent;
            }
        };
        // The receiver is registered before the action starts, so a result broadcast sent right
        // away is not missed.
        BroadcastManager.getInstance().registerReceiver(receiver, action);
        // String data uses the String overload of doAction; anything else, null included, is cast
        // to ActionData.
        if (data instanceof String) {
            ActionsManager.getsInstance().doAction(action, (String) data);
        } else {
            ActionsManager.getsInstance().doAction(action, (ActionData) data);
        }
        // Blocks until the result broadcast arrives, then unregisters the receiver so it cannot
        // catch a later run of the same action.
        Device.waitUntil(action, () -> result[0] != null);
        BroadcastManager.getInstance().unregisterReceiver(receiver);
        return result[0];
    }

    private static boolean success(Intent result) {
        // A missing success extra counts as failure.
        return result.getBooleanExtra(ActionsManager.EXTRA_ACTION_SUCCESS, false);
    }

    /** A finger drags from the middle of the view to the left edge of the pager. */
    private static void swipe(View pager, View from) {
        // Coordinates are made relative to the pager, since it receives the events. For example, a
        // product at window x 100 with width 200 in a pager at x 0 gives a start x of 200.
        int[] at = new int[2];
        from.getLocationInWindow(at);
        int[] origin = new int[2];
        pager.getLocationInWindow(origin);
        float x = at[0] - origin[0] + from.getWidth() / 2f, y = at[1] - origin[1] + from.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Each move covers a tenth of the way to x 0, so with x at 200, step 5 is at 100 and
            // step 10 is at 0, with events 10 ms apart.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x - x * step / 10, y, 0));
        }
        // The finger lifts at x 0, 110 ms after going down.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 0, y, 0));
    }

    private static Object data(Intent result) {
        // Result data comes back as the parcelable extra and is cast by the caller to the type it
        // expects.
        return result.getExtras().get(ActionsManager.EXTRA_ACTION_PARCELABLE_DATA);
    }

    /**
     * Counts the server's issued payloads that match both the product and the subject id.
     */
    private int payloads(String sku, String goodId) {
        int n = 0;
        for (State.Payload p : mState.payloads.values()) {
            if (sku.equals(p.productId) && goodId.equals(p.goodId)) n++;
        }
        return n;
    }

    /**
     * Counts stored replies to one announce whose text matches exactly.
     */
    private int replies(int announceId, String text) {
        int n = 0;
        for (State.Reply r : mState.replies.values()) {
            if (r.announceId == announceId && r.text.equals(text)) n++;
        }
        return n;
    }

    /**
     * True when any stored complaint matches both the announce and the cause id.
     */
    private boolean complained(int announceId, String causeId) {
        for (State.Complaint c : mState.complaints) {
            if (c.announceId == announceId && c.causeId.equals(causeId)) return true;
        }
        return false;
    }

    /**
     * Reads one column of the local provider row with this _id. The assert fails if the row is
     * missing, getColumnIndexOrThrow throws for an unknown column, and try-with-resources closes
     * the cursor.
     */
    private static int localFlag(int announceId, String column) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(BBSContentProvider.ANNOUNCES_CONTENT_URI,
                null, "_id = ?", new String[]{String.valueOf(announceId)}, null)) {
            assertTrue(c.moveToFirst());
            return c.getInt(c.getColumnIndexOrThrow(column));
        }
    }

    /** The feed row whose text starts so, scrolled into view; null when the feed has none. */
    private static View row(MainActivity main, String start) {
        // The row views exist only once they are laid out, so each position is scrolled to, then
        // measured and laid out before its holder is looked up.
        RecyclerView feed = main.findViewById(R.id.announces_feed_fragment_listview);
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            feed.scrollToPosition(i);
            feed.measure(View.MeasureSpec.makeMeasureSpec(feed.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(feed.getHeight(), View.MeasureSpec.EXACTLY));
            feed.layout(feed.getLeft(), feed.getTop(), feed.getRight(), feed.getBottom());
            // The holder is null when position i has no laid-out view, and that position is then
            // skipped.
            RecyclerView.ViewHolder holder = feed.findViewHolderForAdapterPosition(i);
            TextView t = holder == null ? null : holder.itemView.findViewById(R.id.announces_feed_listview_item_main_textview);
            if (t != null && t.getText().toString().startsWith(start)) return holder.itemView;
        }
        return null;
    }

    /**
     * Runs pending main-thread work first so the feed shows the latest state; a missing row throws
     * here.
     */
    private static boolean answeredInFeed(MainActivity main, String start) {
        shadowOf(Looper.getMainLooper()).idle();
        return row(main, start).findViewById(R.id.announces_feed_listview_item_status_ic_answered).getVisibility() == View.VISIBLE;
    }

    private static ReplyAnnounceActivity openReply(MainActivity main, String start) {
        // Clicking the feed row opens the reply screen for that announce.
        row(main, start).performClick();
        ReplyAnnounceActivity reply = Device.follow(ReplyAnnounceActivity.class);
        // The send panel becomes visible only once the reply screen has loaded, so the type and
        // send helpers must wait for it.
        Device.waitUntil("the reply form", () -> reply.findViewById(R.id.send_message_panel).getVisibility() == View.VISIBLE);
        return reply;
    }

    private static void type(ReplyAnnounceActivity reply, String message) {
        ((EditText) reply.findViewById(R.id.send_message_edit_text)).setText(message);
    }

    private static void send(ReplyAnnounceActivity reply) {
        reply.findViewById(R.id.send_message_button).performClick();
    }

    private static boolean sendEnabled(ReplyAnnounceActivity reply) {
        return reply.findViewById(R.id.send_message_button).isEnabled();
    }

    private static boolean coin(ReplyAnnounceActivity reply) {
        ImageButton send = reply.findViewById(R.id.send_message_button);
        // The send icon is told apart by the drawable resource it was created from.
        return shadowOf(send.getDrawable()).getCreatedFromResId() == R.drawable.ic_send_coin;
    }

    private static ShowcaseActivity followShowcase() {
        ShowcaseActivity showcase = Device.follow(ShowcaseActivity.class);
        // followShowcase and the direct launch both wait until the products are shown.
        waitForShowcase(showcase);
        return showcase;
    }

    private static void waitForShowcase(ShowcaseActivity showcase) {
        Device.waitUntil("the showcase", () -> {
            RecyclerView products = showcase.findViewById(R.id.activity_recyclerview);
            // The showcase counts as ready once its product list has at least one child view.
            return products != null && products.getChildCount() > 0;
        });
    }

    private static View product(ShowcaseActivity showcase, int index) {
        // getChildAt takes the index of a laid-out child, not an adapter position, so index 0 is
        // the first visible product.
        return ((RecyclerView) showcase.findViewById(R.id.activity_recyclerview)).getChildAt(index);
    }

    private static View smsPage(ShowcaseActivity showcase) {
        ViewGroup pager = showcase.findViewById(R.id.viewPager);
        // Returns the first pager child that is a TextMessageShowCase, and fails the test when
        // there is none.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof TextMessageShowCase) return pager.getChildAt(i);
        }
        throw new AssertionError("no SMS page");
    }

    /** The dialog of exactly this class the activity shows, waited for. */
    @SuppressWarnings("unchecked")
    private static <T extends DialogFragment> T dialog(FragmentActivity activity, Class<T> type) {
        Object[] found = new Object[1];
        Device.waitUntil(type.getSimpleName(), () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // The class must match exactly, so subclasses do not count, and the dialog must be
                // showing. A dismissed fragment still in the manager is skipped.
                if (f.getClass() == type && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        return (T) found[0];
    }

    private static void click(DialogFragment dialog, int buttonId) {
        // Idling the main looper after the click runs the work the click posted before the test
        // goes on.
        dialog.getDialog().findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(DialogFragment dialog) {
        // Reads every text in the dialog's window, joined by Device.text.
        return Device.text(dialog.getDialog().getWindow().getDecorView());
    }
}
