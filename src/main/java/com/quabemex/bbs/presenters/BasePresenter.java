/*
 * Shared base for presenters that drive a BBSActivity. It opens the app's screens with explicit
 * intents and their extras, and announces feed and announce-status changes through
 * BroadcastManager. Receivers registered through it are grouped under the concrete subclass's
 * simple name. onViewStopped drops every receiver in that group, and onViewResumed asks the
 * manager to resend broadcasts it held for that group. It also keeps one pending BasicAction
 * across a blocker fix: onBlockerFixRequest stores it, and the default blocker listener clears it
 * and passes it to the onBlockerFixed hooks. Subclasses supply getActivity and may override the
 * empty hooks.
 */
package com.quabemex.bbs.presenters;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NavUtils;

import com.quabemex.bbs.activity.AddAnnounceActivity;
import com.quabemex.bbs.activity.AgreementActivity;
import com.quabemex.bbs.activity.BBSActivity;
import com.quabemex.bbs.activity.EditAnnounceActivity;
import com.quabemex.bbs.activity.InfoActivity;
import com.quabemex.bbs.activity.MainActivity;
import com.quabemex.bbs.activity.MyAnnouncesActivity;
import com.quabemex.bbs.activity.RejectedAnnounceActivity;
import com.quabemex.bbs.activity.ReplyAnnounceActivity;
import com.quabemex.bbs.activity.SearchParamsActivity;
import com.quabemex.bbs.activity.ShowcaseActivity;
import com.quabemex.bbs.activity.WebViewActivity;
import com.quabemex.bbs.controller.actions.BroadcastManager;
import com.quabemex.bbs.controller.api.ApiManager;
import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.controller.error.BlockersController;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.announces.Announce;
import com.quabemex.bbs.model.api.announces.AnnouncesPage;

public abstract class BasePresenter<ViewClass> extends ViewPresenter<ViewClass> {

    private static final String TAG = BasePresenter.class.getSimpleName();

    public static final String KEY_PUSH_ID = "pushId";
    public static final String KEY_PUSH_TYPE_ALIAS = "pushTypeAlias";


    /**
     * The action a blocker interrupted. Only onBlockerFixRequest sets it, and clearLastAction
     * resets it to null whenever it is read, so a fix resumes it at most once.
     */
    private BasicAction mBeforeBlockerAction;
    ApiManager.ErrorCase mCurrErrorCase;

    /**
     * Uses the runtime subclass name rather than BasePresenter, so each presenter class gets its
     * own receiver group. Two live instances of the same subclass share one tag.
     */
    private String getPresenterTag() {
        return this.getClass().getSimpleName();
    }

    /**
     * Registering under the presenter tag lets onViewStopped remove all of this presenter's
     * receivers without keeping references to them.
     */
    protected void registerReceiver(BroadcastReceiver receiver, String action) {
        BroadcastManager.getInstance().registerReceiver(receiver, action, getPresenterTag());
    }

    protected void sendBroadcast(Intent intent) {
        BroadcastManager.getInstance().sendBroadcast(intent);
    }

    void unregisterReceiver(BroadcastReceiver receiver) {
        BroadcastManager.getInstance().unregisterReceiver(receiver);
    }

    @Override
    public void onViewResumed() {
        // Asks the manager to redeliver broadcasts held for this tag before the parent resume
        // logic runs.
        BroadcastManager.getInstance().resendDelayedForTag(getPresenterTag());

        super.onViewResumed();
    }

    @Override
    public void onViewStopped() {
        // Every stop removes the receivers added through registerReceiver. A subclass that needs
        // them after the view returns has to register them again.
        BroadcastManager.getInstance().unregisterAllReceivers(getPresenterTag());

        super.onViewStopped();
    }

    /**
     * Replaces the calling screen instead of stacking on it: back is flagged as disabled in the
     * extras and the current activity is finished. The no-argument overload keeps the caller open.
     */
    public void openSearchParamsActivity(FormBuilder searchForm) {
        Intent intent = new Intent(getActivity(), SearchParamsActivity.class);
        intent.putExtra("bbs.extra.disable.back.action", true);
        intent.putExtra("bbs.activity.extra.search.form", searchForm);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    public void openSearchParamsActivity(){
        Intent intent = new Intent(getActivity(), SearchParamsActivity.class);
        getActivity().startActivity(intent);
    }

    public void openAnnouncesActivity(FormBuilder searchForm) {
        openAnnouncesActivity(null, searchForm);
    }

    /**
     * loadedFeed is optional. When it is null the extra is left out entirely rather than stored as
     * null, while the search form is always put.
     */
    public void openAnnouncesActivity(AnnouncesPage loadedFeed, FormBuilder searchForm) {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("bbs.activity.extra.search.form", searchForm);
        if (loadedFeed != null) {
            intent.putExtra("bbs.extra.loaded.feed", loadedFeed);
        }
        getActivity().startActivity(intent);
    }

    /**
     * Carries no extras, so listeners learn only that the profile feed changed.
     */
    void notifyProfileFeedUpdated() {
        Intent intent = new Intent("com.quabemex.bbs.action.announces.profile.feed.updated");
        sendBroadcast(intent);
    }

    void notifyUpdatedForm() {
        notifyUpdatedForm(null, null);
    }

    /**
     * Each argument is optional and is added only when non-null. The no-argument overload
     * therefore sends the bare action.
     */
    void notifyUpdatedForm(FormBuilder form, AnnouncesPage loadedFeed) {
        final Intent broadcast = new Intent("com.quabemex.bbs.action.announces.feed.updated");
        if (form != null) {
            broadcast.putExtra("bbs.activity.extra.search.form", form);
        }
        if (loadedFeed != null) {
            broadcast.putExtra("bbs.extra.loaded.feed", loadedFeed);
        }
        sendBroadcast(broadcast);
    }

    public void openNewAnnounceActivity() {
        Intent intent = new Intent(getActivity(), AddAnnounceActivity.class);
        getActivity().startActivity(intent);
    }

    public void openViewAnnounceActivity(Announce announceData) {
        Intent intent = new Intent(getActivity(), ReplyAnnounceActivity.class);
        intent.putExtra("bbs.activity.extra.announce.model", announceData);
        getActivity().startActivity(intent);
    }

    /**
     * Opens announce edit screen.
     *
     * @param announceId announce id
     */
    public void openEditAnnounceActivity(String announceId) {
        Intent intent = new Intent(getActivity(), EditAnnounceActivity.class);
        intent.putExtra("bbs.activity.extra.announce.id", announceId);
        getActivity().startActivity(intent);
    }

    /**
     * Notifies that announces were removed.
     *
     * @param announcesIds announces ids array
     */
    protected void notifyAnnouncesWasRemovedFromFeed(String[] announcesIds) {
        // A null or empty array sends nothing, so listeners never get an empty id list.
        if (announcesIds == null || announcesIds.length <= 0) return;

        Intent intent = new Intent("com.quabemex.bbs.action.remove_announces.feed");
        intent.putExtra("bbs.activity.extra.announce.ids", announcesIds);
        // Goes to BroadcastManager directly, which is what sendBroadcast does as well.
        BroadcastManager.getInstance().sendBroadcast(intent);
    }

    public void openWebViewActivity(Uri uri) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("bbs.activity.extra.uri", uri);
        getActivity().startActivity(intent);
    }

    /**
     * Started for a result with request code 1017, which the calling activity has to match when
     * the result comes back. The product type travels as its toString() text, so productType must
     * not be null.
     */
    public void openShowcaseActivity(int announceId, ShowcasePlayPresenter.ProductType productType){
        Intent intent = new Intent(getActivity(), ShowcaseActivity.class);
        intent.putExtra("subject.id", announceId);
        intent.putExtra("product.type", productType.toString());
        getActivity().startActivityForResult(intent, 1017);
    }

    /**
     * Uses the same request code as the two-argument overload and adds the maximum and current pay
     * periods as int extras.
     */
    public void openShowcaseActivity(int announceId, ShowcasePlayPresenter.ProductType productType,
                                     int maxPayPeriod, int currPayPeriod){
        Intent intent = new Intent(getActivity(), ShowcaseActivity.class);
        intent.putExtra("subject.id", announceId);
        intent.putExtra("product.type", productType.toString());
        intent.putExtra("product.max.pay.period", maxPayPeriod);
        intent.putExtra("product.curr.pay.period", currPayPeriod);
        getActivity().startActivityForResult(intent, 1017);
    }


    public void openRejectedActivity(Announce announce) {
        Intent intent = new Intent(getActivity(), RejectedAnnounceActivity.class);
        intent.putExtra("bbs.activity.extra.announce.model", announce);
        getActivity().startActivity(intent);
    }

    /**
     * A missing flag counts as failure. The result intent itself must not be null, or this call
     * throws.
     */
    protected boolean actionIsSuccess(Intent data) {
        return data.getBooleanExtra("com.quabemex.bbs.extra.action.success", false);
    }

    /**
     * Open an activity to display the agreement informations
     */
    public void openAgreementActivity(){
        Intent intent = new Intent(getActivity(), AgreementActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Open my announces activity
     */
    public void openMyAnnounces(){
        Intent intent = new Intent(getActivity(), MyAnnouncesActivity.class);
        getActivity().startActivity(intent);
    }

    public void openInfoScreen(){
        Intent intent = new Intent(getActivity(), InfoActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * announce must not be null. Any status other than rejected or anti-spam blocked opens the
     * edit screen by id.
     */
    public void openMyAnnounce(Announce announce){
        final int announceStatus = announce.getStatus();
        // statuses 3 and 5 open the rejected announce screen
        if(announceStatus == Announce.STATUS_REJECTED || announceStatus == Announce.STATUS_ANTI_SPAM_BLOCKED){
            openRejectedActivity(announce);
        } else {
            openEditAnnounceActivity(announce.getId());
        }
    }

    /**
     * NavUtils resolves the parent declared for this activity in the manifest. When no parent is
     * declared, the current activity is only finished.
     */
    public void closeAndOpenParentActivity(){
        final Intent parentActivityIntent = NavUtils.getParentActivityIntent(getActivity());
        if(parentActivityIntent!=null) {
            getActivity().startActivity(parentActivityIntent);
        }
        getActivity().finish();
    }

    public abstract BBSActivity getActivity();


    /**
     * Both callbacks consume the saved action first, so a later blocker cannot replay a stale one.
     */
    private BlockersController.Listener mBlockerListener = new BlockersController.Listener() {
        @Override
        public void onCancelled() {
            QuabemexLogger.getInstance().log(TAG, "On blocker fix cancelled");
            clearLastAction();
            onBlockerCancelled();
        }

        @Override
        public void onFixed() {
            QuabemexLogger.getInstance().log(TAG, "On blocker fix complete");
            // Example: after onBlockerFixRequest(PostForm), onFixed calls onBlockerFixed(PostForm)
            // and the field is null again. With nothing saved, the no-argument hook runs instead.
            final BasicAction lastAction = clearLastAction();
            QuabemexLogger.getInstance().log(TAG, "Last action: " + lastAction);

            if (lastAction != null) {
                onBlockerFixed(lastAction);
            } else {
                onBlockerFixed();
            }
        }
    };

    protected BlockersController.Listener getDefaultBlockerListener(){
        return mBlockerListener;
    }

    protected void onBlockerFixed(BasicAction lastAction) {
    }

    protected void onBlockerFixed() {
    }

    protected void onBlockerCancelled() {
    }

    /**
     * Call this before the blocker is handled so the listener can resume the action afterwards. A
     * second call before a fix overwrites the first.
     */
    protected void onBlockerFixRequest(BasicAction actionBeforeBlocker) {
        mBeforeBlockerAction = actionBeforeBlocker;
    }

    /**
     * Reads and resets in one step, so each saved action is handed out once. Returns null when
     * nothing was saved.
     */
    protected BasicAction clearLastAction() {
        final BasicAction savedAction = mBeforeBlockerAction;
        mBeforeBlockerAction = null;
        return savedAction;
    }

    /**
     * The three status broadcasts share one action and the id extra. They differ only in which
     * boolean flag is set to true.
     */
    protected void announceWasViewed(String announceId){
        final Intent intent = new Intent("com.quabemex.bbs.action.annouce.status.updated");
        intent.putExtra("bbs.activity.extra.announce.id", announceId);
        intent.putExtra("bbs.activity.extra.announce.read", true);
        sendBroadcast(intent);
    }

    protected void announceWasAnswered(String announceId){
        final Intent intent = new Intent("com.quabemex.bbs.action.annouce.status.updated");
        intent.putExtra("bbs.activity.extra.announce.id", announceId);
        intent.putExtra("bbs.activity.extra.announce.answer", true);
        sendBroadcast(intent);
    }

    protected void announceWasViped(String announceId) {
        final Intent intent = new Intent("com.quabemex.bbs.action.annouce.status.updated");
        intent.putExtra("bbs.activity.extra.announce.id", announceId);
        intent.putExtra("bbs.activity.extra.announce.vip", true);
        sendBroadcast(intent);
    }

    /**
     * Judged solely by mView being non-null, meaning a view is currently attached.
     */
    boolean isReadyProcessData() {
        return mView != null;
    }

    /**
     * Values a presenter saves with onBlockerFixRequest and gets back through
     * onBlockerFixed(BasicAction).
     */
    public static enum BasicAction {
        GetForm, PostForm, PostDelete, PostComplaint, PostConfirm
    }

}
