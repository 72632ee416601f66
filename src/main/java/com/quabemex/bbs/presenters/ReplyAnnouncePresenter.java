/*
 * Presenter for the screen where a user replies to an announce or files a complaint about it.
 * Attaching the presenter reads the announce from the launching intent and requests a reply form.
 * Each request registers a listener and then sends a named action through ActionsManager, and the
 * listener moves the view between its loading, input, posting, success and error states. The
 * announce, the current form, the chosen complaint, the reply id and the paid-period values are
 * fields shared by these callbacks, and mAnnounce must be set on attach before anything else runs.
 * When a failure carries an API blocker, the action to repeat is recorded and run again from
 * onBlockerFixed(BasicAction).
 */
package com.quabemex.bbs.presenters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;

import com.quabemex.bbs.BBSApplication;
import com.quabemex.bbs.activity.ReplyAnnounceActivity;
import com.quabemex.bbs.contentprovider.BBSContentProvider;
import com.quabemex.bbs.controller.actions.ActionDataListener;
import com.quabemex.bbs.controller.actions.ActionListener;
import com.quabemex.bbs.controller.actions.ActionsManager;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.AnnounceIdData;
import com.quabemex.bbs.controller.actions.data.AnnounceReplyData;
import com.quabemex.bbs.controller.actions.data.AnswerFormBuilderData;
import com.quabemex.bbs.controller.actions.data.FormBuilderData;
import com.quabemex.bbs.controller.actions.data.MessageData;
import com.quabemex.bbs.controller.actions.data.PostComplaintData;
import com.quabemex.bbs.controller.analytics.AnalyticsEventsListener;
import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.controller.api.formbuilder.fields.Field;
import com.quabemex.bbs.controller.error.BlockersController;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.BeggarModel;
import com.quabemex.bbs.model.api.announces.Announce;
import com.quabemex.bbs.model.api.complaints.Complaint;
import com.quabemex.bbs.model.api.complaints.ComplaintsData;
import com.quabemex.bbs.model.api.reply.ReplyAnnounceFormData;
import com.quabemex.bbs.view.beggar.Beggar;
import com.quabemex.bbs.view.dialogs.BeggarDialog;
import com.quabemex.bbs.view.formbuilder.widgets.FormBuilderWidget;
import com.quabemex.bbs.view.utils.StringsUtil;

public class ReplyAnnouncePresenter extends ActivityPresenter<ReplyAnnounceActivity> {
    private static final String TAG = "ReplyAnnouncePresenter";
    /**
     * Set only in onPresenterAttached. Every request below reads its id, so none of them can run
     * before attach.
     */
    private Announce mAnnounce;
    /**
     * Stays null until the form loads, and onErrorDialogOk uses that null to close the screen. A
     * failed post either merges new properties into it or replaces it.
     */
    private FormBuilder mAnswerForm;
    /**
     * Cleared after a complaint posts successfully. postComplaint does nothing while it is null,
     * so a retry after a blocker fix only works while it is still set.
     */
    private Complaint mComplaint;

    /**
     * Filled only when the post response requires payment, and later passed to
     * openShowcaseActivity in onPayRequestOk.
     */
    private int mReplyId;

    /**
     * Both periods default to 2 and keep that value when the form response has no announce.
     */
    private int mPaidMaxPeriod = 2;
    /**
     * Field initializers run in order, so this copies the 2 already stored in mPaidMaxPeriod.
     */
    private int mPaidCurrPeriod = mPaidMaxPeriod;

    // Actions Listeners
    private ActionDataListener<ComplaintsData> mGetComplaintsListener = new ActionDataListener<ComplaintsData>(ComplaintsData.class) {

        @Override
        public int onActionSuccess(ComplaintsData actionData) {
            // While the activity is paused, the result is reported as RESULT_DELAYED instead of
            // processed.
            if (getView().getIsPaused()) {
                return RESULT_DELAYED;
            }
            // The view may already be gone or destroyed when the action completes, so the data is
            // delivered only to a live view.
            if (mView != null && !mView.getIsDestroyed()) {
                mView.onComplaintsDataLoaded(actionData);
            }
            return RESULT_PROCESSED;
        }

        @Override
        public int onActionFail(ActionData actionData) {
            if (haveApiBlocker(actionData)) {
                fixApiBlocker(mView, actionData);
            } else {
                // A failure that is not MessageData passes null, so only the error state is set
                // and no title or message is shown.
                onGetComplaintsFail(MessageData.class.isInstance(actionData) ? (MessageData) actionData : null);
            }
            return RESULT_PROCESSED;
        }

        @Override
        protected BlockersController.Listener getBlockerListener() {
            return getDefaultBlockerListener();
        }
    };

    private ActionListener mPostComplaintListener = new ActionListener() {
        @Override
        public int onSuccess(ActionData actionData) {
            // The removal notice is sent even if the view has been destroyed. Only the dialog
            // update depends on the view.
            notifyAnnouncesWasRemovedFromFeed(new String[]{mAnnounce.getId()});

            if (mView != null && !mView.getIsDestroyed()) {
                mComplaint = null;
                mView.showComplaintResultDialog();
            }

            return RESULT_PROCESSED;
        }

        @Override
        public int processFail(ActionData actionData) {
            if (haveApiBlocker(actionData)) {
                // Recording PostComplaint lets the blocker-fixed callback call postComplaint
                // again.
                onBlockerFixRequest(BasicAction.PostComplaint);
                fixApiBlocker(mView, actionData);
            } else {
                mView.setState(ReplyAnnounceActivity.STATE_ERROR);
            }

            return RESULT_PROCESSED;
        }

        @Override
        protected BlockersController.Listener getBlockerListener() {
            return getDefaultBlockerListener();
        }
    };

    private BeggarDialog.BeggarListener mBeggarListener = new BeggarDialog.BeggarListener() {
        @Override
        public void onBeggarResult() {
            // Finishes only if the presenter is still attached when the dialog reports its result.
            if (isAttached()) {
                safetyFinish();
            }
        }
    };

    private ActionDataListener<ReplyAnnounceFormData> mGetFormListener = new ActionDataListener<ReplyAnnounceFormData>(ReplyAnnounceFormData.class) {
        @Override
        public int onActionSuccess(ReplyAnnounceFormData actionData) {
            onGetFormSuccess(actionData);
            return RESULT_PROCESSED;
        }

        @Override
        public int onActionFail(ActionData actionData) {
            if (haveApiBlocker(actionData)) {
                onBlockerFixRequest(BasicAction.GetForm);
                fixApiBlocker(mView, actionData);
            } else {
                onGetFormFail(MessageData.class.isInstance(actionData) ? (MessageData) actionData : null);
            }
            return RESULT_PROCESSED;
        }

        @Override
        protected BlockersController.Listener getBlockerListener() {
            return getDefaultBlockerListener();
        }
    };

    private ActionDataListener<AnnounceReplyData> mPostFormListener = new ActionDataListener<AnnounceReplyData>(AnnounceReplyData.class) {
        @Override
        public int onActionSuccess(AnnounceReplyData actionData) {
            // A paid reply keeps the reply id for the payment flow and does not mark the announce
            // yet; that happens in onActivityResult on RESULT_OK. A free reply is marked answered
            // right away.
            if (actionData.getNeedToPay()) {
                mReplyId = actionData.getReplayId();
                onPayResponseSend(actionData);
            } else {
                onFreeResponseSend(actionData);
                markAnnounceAsAnswered();
            }

            return RESULT_PROCESSED;
        }

        @Override
        public int onActionFail(ActionData actionData) {
            if (haveApiBlocker(actionData)) {
                onBlockerFixRequest(BasicAction.PostForm);
                fixApiBlocker(mView, actionData);
            } else {
                // A FormBuilderData failure carries a form with field errors, which is shown back
                // to the user. Any other failure goes to the message and error-state path.
                if (FormBuilderData.class.isInstance(actionData)) {
                    onPostFormError((FormBuilderData)actionData);
                } else {
                    onPostFormError(MessageData.class.isInstance(actionData) ? (MessageData) actionData : null);
                }
            }
            return RESULT_PROCESSED;
        }

        @Override
        protected BlockersController.Listener getBlockerListener() {
            return getDefaultBlockerListener();
        }
    };

    @Override
    public void onPresenterAttached() {
        // Without this extra the activity simply finishes and mAnnounce stays null.
        if (mView.getIntent().hasExtra("bbs.activity.extra.announce.model")) {
            mAnnounce = mView.getIntent().getParcelableExtra("bbs.activity.extra.announce.model");

            getReplyForm();
        } else {
            mView.finish();
        }
    }

    public void startLoadingComplaints() {
        // The listener is registered before the action is sent, so a quick result still has a
        // receiver.
        registerReceiver(mGetComplaintsListener, "com.quabemex.bbs.get.complaints.list");
        ActionsManager.getsInstance().doAction("com.quabemex.bbs.get.complaints.list",  new AnnounceIdData(mAnnounce.getId()));
    }

    private void onGetComplaintsFail(MessageData actionData) {
        if (actionData != null) {
            getView().setMessageData(actionData.getTitle(), actionData.getMessage());
        }

        getView().setState(ReplyAnnounceActivity.STATE_ERROR);
    }

    private void postComplaint() {
        if (mComplaint != null) {
            registerReceiver(mPostComplaintListener, "com.quabemex.bbs.post.complaint");
            PostComplaintData postComplaintData = new PostComplaintData(mAnnounce.getId(), mComplaint.getId());
            ActionsManager.getsInstance().doAction("com.quabemex.bbs.post.complaint", postComplaintData);
        }
    }

    public void onComplaintSelected(Complaint complaint) {
        mComplaint = complaint;
        postComplaint();
    }

    private void getReplyForm() {
        QuabemexLogger.getInstance().log(TAG, "Load Form, to make answer for #" + mAnnounce.getId());

        // Shows the loading state before the request. The listener later switches to form input or
        // error.
        mView.setState(ReplyAnnounceActivity.STATE_LOADING_FORM);

        registerReceiver(mGetFormListener, "com.quabemex.bbs.get.announce.reply.form");
        ActionsManager.getsInstance().doAction("com.quabemex.bbs.get.announce.reply.form", new AnnounceIdData(mAnnounce.getId()));
    }

    private void onGetFormSuccess(ReplyAnnounceFormData actionData) {
        QuabemexLogger.getInstance().log(TAG, "OnGetFormSuccess: " + actionData.getFormBuilderData().toString());
        AnalyticsEventsListener.getInstance().onReplyAnnounceScreenOpen(mAnnounce);

        // The same FormBuilder instance is later posted by postReplyForm and updated by
        // onPostFormError.
        mAnswerForm = actionData.getFormBuilderData();

        mView.setState(ReplyAnnounceActivity.STATE_FORM_INPUT);
        mView.getFragment().setAnnounceModel(mAnnounce);
        mView.getFragment().setFormBuilder(mAnswerForm);
        // Whether payment is required comes from this response, not from the announce.
        mView.setRequiresPayment(actionData.isRequiresPayment());

        if (BeggarModel.getInstance().getIsReadyToShow("usage.event.announce.view")) {
            Beggar.getInstance().open(mView);
        }

        // A null announce in the response keeps the earlier values, which are 2 and 2 on the first
        // load.
        if (actionData.getAnnounce() != null) {
            mPaidMaxPeriod = actionData.getAnnounce().getHoursPeriodDuringAnswerIsPaid();
            mPaidCurrPeriod = actionData.getAnnounce().getHoursPaymentLeft();
        }
    }

    private void onGetFormFail(MessageData actionData) {
        if (actionData != null) {
            mView.setMessageData(actionData.getTitle(), actionData.getMessage());
        }

        onGetFormFail();
    }

    private void onGetFormFail() {
        mView.setState(ReplyAnnounceActivity.STATE_ERROR);
    }

    private void onPayResponseSend(MessageData actionData) {
        // Passes the current period before the maximum. With the defaults the dialog receives 2
        // and 2.
        getView().showNeedToPayDialog(actionData.getMessage(), mPaidCurrPeriod, mPaidMaxPeriod);
    }

    protected void onFreeResponseSend(MessageData actionData) {
        mView.setMessageData(actionData.getTitle(), actionData.getMessage());
        mView.setState(ReplyAnnounceActivity.STATE_POSTING_SUCCESS);
    }

    private void onPostFormError(FormBuilderData data) {
        QuabemexLogger.getInstance().log(TAG, "onAddError. API returned FormBuilder");

        // When the returned form matches the current one, its properties are merged into the
        // existing instance and the fragment is told to refresh. Otherwise the new form replaces
        // the old one and is handed to the fragment.
        if (mAnswerForm.getIsItCompatibleNode(data.getFormBuilder())) {
            QuabemexLogger.getInstance().log(TAG, "It is the same form. merge properties");
            mAnswerForm.mergeProperties(data.getFormBuilder());
            mView.getFragment().onFormUpdated();
        } else {
            QuabemexLogger.getInstance().log(TAG, "It is new form, display it.");
            mAnswerForm = data.getFormBuilder();
            mView.getFragment().setFormBuilder(mAnswerForm);
        }

        // Reads the error from the form the server returned, and only from its "text" field.
        // Errors on other fields are shown by the form widgets.
        displayReplyError(data.getFormBuilder());
        mView.setState(ReplyAnnounceActivity.STATE_FORM_INPUT);
    }

    private void displayReplyError(FormBuilder formBuilder) {
        Field field = formBuilder.getField("text");

        if (field.getIsInErrorState()) {
            mView.showReplyMessageError(field.getErrorText());
        }
    }

    private void onPostFormError(MessageData actionData) {
        if (actionData != null) {
            mView.setMessageData(actionData.getTitle(), actionData.getMessage());
        }

        onPostFormError();
    }

    private void onPostFormError() {
        mView.setState(ReplyAnnounceActivity.STATE_ERROR);
    }

    private void postReplyForm() {
        QuabemexLogger.getInstance().log(TAG, "Post form");
        // Shows the posting state. The post listener later moves to success, the pay dialog, form
        // input or error.
        mView.setState(ReplyAnnounceActivity.STATE_FORM_POSTING);

        registerReceiver(mPostFormListener, "com.quabemex.bbs.post.announce.reply.form");
        // Sends the current form. Its "text" value is kept in step with the typed message by
        // onReplyMessageChanged.
        ActionsManager.getsInstance().doAction("com.quabemex.bbs.post.announce.reply.form", new AnswerFormBuilderData(mAnnounce, mAnswerForm));
    }

    public void onSendSuccessOk() {
        // When the Beggar dialog opens, finishing waits for mBeggarListener; otherwise the screen
        // closes at once.
        if (BeggarModel.getInstance().getIsReadyToShow("usage.event.announce.reply")) {
            Beggar.getInstance().open(mView, mBeggarListener);
        } else {
            safetyFinish();
        }
    }

    public void onPayRequestOk() {
        // Records the reply usage event before the paid flow opens, using the reply id and the
        // periods loaded with the form.
        BeggarModel.getInstance().onEvent("usage.event.announce.reply");
        openShowcaseActivity(mReplyId, ShowcasePlayPresenter.ProductType.AnnounceReply, mPaidMaxPeriod, mPaidCurrPeriod);
    }

    public void onPayRequestCancel() {
        safetyFinish();
    }

    public void onErrorDialogOk() {
        // With a form loaded the user stays on the screen to correct the input. Only a failed form
        // load closes it.
        if (mAnswerForm == null) {
            safetyFinish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 1017 the activity finishes whatever the result code is, and the
        // announce is marked answered only on RESULT_OK.
        if (requestCode == 1017) {
            if (resultCode == Activity.RESULT_OK) {
                markAnnounceAsAnswered();
            }

            mView.finish();
        }
    }

    @Override
    protected void onBlockerCancelled() {
        // Cancelling a blocker closes the screen after the base handling.
        super.onBlockerCancelled();
        mView.finish();
    }

    @Override
    protected void onBlockerFixed() {
        super.onBlockerFixed();
        mView.finish();
    }
    /**
     * Repeats the recorded action after a blocker is fixed. Any other action falls through to the
     * no-argument overload, which finishes the activity.
     */
    @Override

    protected void onBlockerFixed(BasicAction repeatAction) {
        QuabemexLogger.getInstance().log(TAG, "On blocker fixed. Repeat action: " + repeatAction);
        switch (repeatAction) {
            case GetForm:
                getReplyForm();
                break;

            case PostForm:
                postReplyForm();
                break;

            case PostComplaint:
                postComplaint();
                break;

            default:
                onBlockerFixed();
                break;
        }
    }

    private void markAnnounceAsAnswered() {
        QuabemexLogger.getInstance().log(TAG, "mark announce as answered...");
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", mAnnounce.getId());
        // Updates the row whose _id equals the announce id, setting "created" to 1. The id is
        // bound through the "?" placeholder, not placed in the selection string.
        contentValues.put("created", 1);
        String selection = "_id" + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(mAnnounce.getId())};

        int announcesUpdated = BBSApplication.getInstance().getContentResolver().update(BBSContentProvider.ANNOUNCES_CONTENT_URI, contentValues, selection, selectionArgs);

        QuabemexLogger.getInstance().log(TAG, "announces updated: " + announcesUpdated);
        // Sent after the local update whether or not any row changed. The update count is only
        // logged.
        announceWasAnswered(mAnnounce.getId());
    }

    public void onComplaintResultDialogClose() {
        mView.finish();
    }

    public void sendReply(String text) {
        QuabemexLogger.getInstance().log(TAG, "On post reply request...");
        // Text containing URLs is rejected before anything is posted. The text itself is not sent;
        // the form's "text" field is what goes to the server.
        if (StringsUtil.getInstance().hasUrls(text)) {
            mView.showMessageContainLinksError();
        } else {
            postReplyForm();
        }
    }

    public void onReplyMessageChanged(String message) {
        // Nothing is synced into the form while the fragment is detached.
        if (mView.getFragment().isDetached()) {
            return;
        }

        FormBuilderWidget widget = mView.getFragment().getWidgetForField("text");

        // With no widget for "text" the typed message is not copied into the form, so the posted
        // form would not contain it.
        if (widget != null) {
            widget.getField().setValue(message);
            widget.onFieldUpdated();
        }
    }

    public void onFormValidationChanged(boolean isValid) {
        mView.setSendButtonEnabled(isValid);
    }
}
