/*
 * Drives the screen for editing or deleting an announce held in local storage. The announce id
 * comes from the launch intent or from deep link data. getEditForm reads the announce password
 * from the content provider and asks ActionsManager for the edit form, whose result reaches
 * mGetFormListener and fills mAnnounce and mEditForm. Posting the form, deleting and retrying
 * after an API blocker all reuse the cached id, password and announce, so a successful load must
 * come first. Each request registers its listener under the action name before dispatching, and
 * the view's state constants track loading, input, posting, success and error.
 */
package com.quabemex.bbs.presenters;

import android.content.Intent;
import android.database.Cursor;

import com.quabemex.bbs.activity.EditAnnounceActivity;
import com.quabemex.bbs.contentprovider.BBSContentProvider;
import com.quabemex.bbs.controller.actions.ActionDataListener;
import com.quabemex.bbs.controller.actions.ActionListener;
import com.quabemex.bbs.controller.actions.ActionsManager;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.AnnounceEditFormData;
import com.quabemex.bbs.controller.actions.data.AnnounceIdData;
import com.quabemex.bbs.controller.actions.data.EditAnnounceFormBuilderData;
import com.quabemex.bbs.controller.actions.data.FormBuilderData;
import com.quabemex.bbs.controller.actions.data.MessageData;
import com.quabemex.bbs.controller.analytics.AnalyticsEventsListener;
import com.quabemex.bbs.controller.api.formbuilder.Block;
import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.controller.api.formbuilder.fields.Field;
import com.quabemex.bbs.controller.deeplink.BaseDeepLink;
import com.quabemex.bbs.controller.deeplink.EditDeepLink;
import com.quabemex.bbs.controller.error.BlockersController;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.ApiErrorData;
import com.quabemex.bbs.model.api.announces.Announce;
import com.quabemex.bbs.view.announce.EditAnnounceFragment;
import com.quabemex.bbs.view.utils.StringsUtil;

import java.util.HashMap;
import java.util.List;

public class EditAnnouncePresenter extends DeepLinkPresenter<EditAnnounceActivity> {

    private static final String TAG = EditAnnouncePresenter.class.getSimpleName();

    /* Temporal variables to cache form attributes */
    private FormBuilder mEditForm;
    /**
     * Filled from the get-form result; supplies the id, status, timestamp and VIP data used by
     * later posts, deletes and the showcase.
     */
    private Announce mAnnounce;
    private String mAnnounceId;
    /**
     * Read from the provider's password column and sent with every get, post and delete request.
     */
    private String mAnnouncePassword;
    /**
     * Snapshot of the loaded field values keyed by getFieldValue(); isFormBuilderUpdated compares
     * the live form against it.
     */
    private HashMap<String, String> mFormInitValues = new HashMap<>();

    public EditAnnouncePresenter() {
        // onDeepLinkStart accepts only EditLinkData, so this processor is expected to produce that
        // class.
        setDeepLinkProcessor(new EditDeepLink());
    }

    @Override
    public void onPresenterAttached() {
        super.onPresenterAttached();
        // The launch intent goes through the same path as any later intent.
        onNewIntent(getActivity().getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Nothing is loaded here while a deep link is active; the id is then taken from the deep
        // link data in onDeepLinkStart.
        if (isDeepLinked()) {
            return;
        }
        mAnnounceId = getAnnounceId(intent);
        // A missing extra or an empty string leaves nothing to edit, so the screen closes.
        if (mAnnounceId != null && !mAnnounceId.isEmpty()) {
           getEditForm(mAnnounceId);
        } else {
            mView.finish();
        }
    }

    /* Init activity form deep link parameters */
    @Override
    protected void onDeepLinkStart(BaseDeepLink.DeepLinkData data) {
        if (data instanceof EditDeepLink.EditLinkData) {
            mAnnounceId = ((EditDeepLink.EditLinkData) data).getAnnounceId();
            getEditForm(mAnnounceId);
        } else {
            // Any other data class is only logged and no form is requested.
            QuabemexLogger.getInstance().log(TAG, "Bad deep link data class: " + data.getClass().getSimpleName(), true);
        }
    }

    /**
     * Can't edit requested announce (which are not exists in private storage)
     */
    private void onAnnounceNotFound() {
        // Deep-linked launches report failure through the deep link path, while normal launches
        // just close.
        if (isDeepLinked()) {
            onDeepLinkFail(getView().getIntent());
        } else {
            mView.finish();
        }
    }

    /**
     * Load editing form of the announce
     * @param id announce identificator
     */
    private void getEditForm(String id) {
        mView.setState(EditAnnounceActivity.STATE_LOADING_FORM);
        QuabemexLogger.getInstance().log(TAG, "Load announce edit form...");

        QuabemexLogger.getInstance().log(TAG, "Get announce password...");
        String[] projection = new String[] {"password"};
        String selection = "_id = ?";

        // Selects only the password of the row whose _id equals the requested id.
        Cursor cursor = mView.getContentResolver().query(BBSContentProvider.ANNOUNCES_CONTENT_URI, projection, selection, new String[] {id}, null);

        // No matching row means the password is unknown, and the form can't be requested without
        // it.
        if (cursor.getCount() < 1) {
            cursor.close();
            QuabemexLogger.getInstance().log(TAG, "Target announce doesn't available in private storage", true);
            onAnnounceNotFound();
            return;
        }

        cursor.moveToFirst();
        // Only the first row's password is used.
        mAnnouncePassword = cursor.getString(cursor.getColumnIndex("password"));
        cursor.close();

        QuabemexLogger.getInstance().log(TAG, "Announce info: #" + id);

        /* First, Get edit form */
        registerReceiver(mGetFormListener, "com.quabemex.bbs.get.edit.announce.form");
        ActionsManager.getsInstance().doAction("com.quabemex.bbs.get.edit.announce.form",
                new AnnounceIdData(id, mAnnouncePassword)
        );
    }

    /**
     * Save form and inform viewController
     * @param formBuilder form
     */
    private void onFormAvailable(FormBuilder formBuilder) {
        mEditForm = formBuilder;
        // The snapshot is taken before the fragment gets the form, so later edits are compared
        // against the loaded values.
        fillInitValues(mEditForm);
        mView.getFragment().setFormBuilder(mEditForm);

        // mGetFormListener sets mAnnounce just before calling this method, so it is already filled
        // here.
        String timestamp = mAnnounce.getTimestampDisplayable();
        ((EditAnnounceFragment) mView.getFragment()).setTitle(timestamp);
        ((EditAnnounceFragment) mView.getFragment()).showVipValidUntil(mAnnounce.isVip(), mAnnounce.getVipValidUntilInHours());
        ((EditAnnounceFragment) mView.getFragment()).setAboutListener(mAboutRequestListener);

        mView.setState(EditAnnounceActivity.STATE_FORM_INPUT);
    }

    /**
     * Show load error message and inform viewController
     * @param action controller error
     */
    private void onFormLoadError(ActionData action) {

        // Other failure data leaves the earlier message text in place, though the state still
        // switches to error.
        if (action instanceof MessageData) {
            MessageData messageData = (MessageData) action;
            mView.setMessageData(
                    messageData.getTitle(),
                    messageData.getMessage()
            );
        }

        mView.setState(EditAnnounceActivity.STATE_ERROR);
    }

    public void onErrorOkClick() {
        // A loaded form means the error came after loading, so the user goes back to editing; with
        // no form there is nothing to show and the screen closes.
        if (mEditForm != null) {
            mView.setState(EditAnnounceActivity.STATE_FORM_INPUT);
        }
        if (mEditForm == null) {
            mView.finish();
        }
    }

    public void onSuccessOkClick() {
        Field vipStatusField = mEditForm.getField("make_vip");
        // Boolean.valueOf is true only for "true" in any letter case, and false for null or any
        // other text; for example "TRUE" opens the VIP showcase before the screen closes.
        if (vipStatusField != null && Boolean.valueOf(vipStatusField.getValue())) {
            openShowcaseActivity(
                    Integer.valueOf(mAnnounce.getId()),
                    ShowcasePlayPresenter.ProductType.VipStatus);
        }
        mView.finish();
    }

    private String getAnnounceId(Intent intent) {
        if (intent.hasExtra("bbs.activity.extra.announce.id")) {
            return intent.getStringExtra("bbs.activity.extra.announce.id");
        } else {
            return null;
        }
    }

    /* ============================= Button reactions ============================= */

    /**
     * Edit canceled.. go back
     */
    public void onEditCancelRequest() {
        mView.finish();
    }

    /**
     * Delete announce request. Show warning dialog
     */
    public void onDeleteRequest() {
        // Analytics records the dialog's opening here; the request is counted on confirm.
        getView().showDeleteWarningDialog();
        AnalyticsEventsListener.getInstance().onDeleteDialogOpen(1);
    }

    /**
     * Delete announce confirmed. Post delete request
     */
    public void onDeleteConfirm() {
        deleteAnnounce();
    }

    /**
     * Post delete announce request
     */
    private void deleteAnnounce() {
        // The delete request takes its id from mAnnounce, not from mAnnounceId.
        getView().showDeleteProcess();
        registerReceiver(mDeleteListener, "com.quabemex.bbs.post.announce.delete");
        ActionsManager.getsInstance().doAction("com.quabemex.bbs.post.announce.delete",
                new AnnounceIdData(mAnnounce.getId(), mAnnouncePassword)
        );
    }

    /* Update button pressed */
    public void onEditOkRequest() {
        QuabemexLogger.getInstance().log(TAG, "On edit form request...");
        postEditForm();
    }

    /**
     * Post edit form
     */
    private void postEditForm() {
        QuabemexLogger.getInstance().log(TAG, "Post Form");
        mView.setState(EditAnnounceActivity.STATE_FORM_POSTING);

        registerReceiver(mPostFormListener, "com.quabemex.bbs.post.edit.announce.form");
        // The form object itself is posted, so the values the user typed travel inside mEditForm.
        ActionsManager.getsInstance().doAction("com.quabemex.bbs.post.edit.announce.form",
                new AnnounceEditFormData(
                        mAnnounce.getId(),
                        mAnnounce.getStatus(),
                        mAnnouncePassword, mEditForm)
        );
    }

    /**
     * Send success message to Controller
     */
    private void onFormPostSuccess() {
        QuabemexLogger.getInstance().log(TAG, "onFormPostSuccess");
        mView.setState(EditAnnounceActivity.STATE_POSTING_SUCCESS);
    }

    /* Form post failed */
    private void onFormPostError(ActionData actionData) {
        if(actionData instanceof FormBuilderData) {
            // The cast selects the FormBuilderData overload below; without it this method would
            // call itself.
            onFormPostError((FormBuilderData) actionData);
        } else  {
            if(actionData instanceof ApiErrorData) {
                // ApiErrorData is passed on as MessageData; any other data switches to the error
                // state without a new message.
                sendMessageToView((MessageData) actionData);
            }
            mView.setState(EditAnnounceActivity.STATE_ERROR);

        }
    }

    // API returned a form instead of success: merge or display it
    private void onFormPostError(FormBuilderData formBuilderData) {
        QuabemexLogger.getInstance().log(TAG, "onAddError. API returned FormBuilder");

        // A compatible form is merged into the existing object, so the fragment keeps its instance
        // and only refreshes; otherwise the new form replaces it. mFormInitValues is rebuilt in
        // neither branch, so change detection still compares against the first loaded values.
        if (mEditForm.getIsItCompatibleNode(formBuilderData.getFormBuilder())) {
            QuabemexLogger.getInstance().log(TAG, "It is the same form. merge properties");
            mEditForm.mergeProperties(formBuilderData.getFormBuilder());
            mView.getFragment().onFormUpdated();

        } else {
            QuabemexLogger.getInstance().log(TAG, "It is new form, display it.");
            mEditForm = formBuilderData.getFormBuilder();
            mView.getFragment().setFormBuilder(mEditForm);
        }

        mView.setState(EditAnnounceActivity.STATE_FORM_INPUT);
    }

    private void sendMessageToView(MessageData data) {
        if (data == null)
            return;

        mView.setMessageData(
                data.getTitle(),
                data.getMessage()
        );
    }

    private void onDeleteSuccess() {
        QuabemexLogger.getInstance().log(TAG, "onDeleteSuccess");
        // The feed is notified with the id from the intent or deep link even when the view is
        // detached; only the UI steps need attachment.
        notifyAnnouncesWasRemovedFromFeed(new String[] {mAnnounceId});
        if (isAttached()) {
            getView().showDeleteSuccess();
            getView().finish();
        }
    }

    private void onDeleteFail() {
        QuabemexLogger.getInstance().log(TAG, "onDeleteFail");
        // The delete dialog stays open with the error shown until onDeleteErrorTimeout closes it.
        getView().showDeleteError();
    }

    public void onDeleteErrorTimeout() {
        QuabemexLogger.getInstance().log(TAG, "onDeleteErrorTimeout");
        if (isAttached()) {
            mView.closeDeleteDialog();
            // After the dialog closes, the user returns to the still-loaded form.
            mView.setState(EditAnnounceActivity.STATE_FORM_INPUT);
        }
    }

    private EditAnnounceFragment.AboutListener mAboutRequestListener = new EditAnnounceFragment.AboutListener() {
        @Override
        public void onAboutRequest() {
            // Opened from the fragment's about action, which onFormAvailable wires to this
            // listener.
            mView.openVipStatusProfitDialog();
        }
    };

    /* ============================= Controller listeners ============================= */

    /* Edit Form request get final result */
    private ActionDataListener<EditAnnounceFormBuilderData> mGetFormListener = new ActionDataListener<EditAnnounceFormBuilderData>(EditAnnounceFormBuilderData.class) {

        @Override
        public int onActionSuccess(EditAnnounceFormBuilderData actionData) {
            QuabemexLogger.getInstance().log(TAG, "On form loaded");

            // A result that arrives after the activity is destroyed is dropped, and mAnnounce
            // stays unchanged.
            if (mView != null && !mView.getIsDestroyed()) {
                mAnnounce = actionData.getAnnounce();
                onFormAvailable(actionData.getFormBuilder());
            }
            return RESULT_PROCESSED;
        }

        @Override
        public int onActionFail(ActionData actionData) {
            // The load error is shown only when fixApiBlocker does not take the failure.
            if (!fixApiBlocker(mView, actionData)) {
                onFormLoadError(actionData);
            }
            return RESULT_PROCESSED;
        }

        @Override
        protected BlockersController.Listener getBlockerListener() {
            return getDefaultBlockerListener();
        }
    };

    /* Edit Form post request get final result */
    private ActionListener mPostFormListener = new ActionListener() {

        @Override
        public int onSuccess(ActionData actionData) {
            if (actionData instanceof MessageData) {
                sendMessageToView((MessageData) actionData);
            }
            onFormPostSuccess();
            return RESULT_PROCESSED;
        }

        @Override
        public int processFail(ActionData actionData) {
            if (haveApiBlocker(actionData)) {
                // Records PostForm so that onBlockerFixed(BasicAction) posts the form again once
                // the blocker is cleared.
                onBlockerFixRequest(BasicAction.PostForm);
                fixApiBlocker(mView, actionData);
            } else {
                onFormPostError(actionData);
            }
            return RESULT_PROCESSED;
        }

        @Override
        protected BlockersController.Listener getBlockerListener() {
            return getDefaultBlockerListener();
        }
    };

    /* Delete request get final result */
    private ActionListener mDeleteListener = new ActionListener() {

        @Override
        public int onSuccess(ActionData actionData) {
            onDeleteSuccess();
            return RESULT_PROCESSED;
        }

        @Override
        public int processFail(ActionData actionData) {
            if (haveApiBlocker(actionData)) {
                // Records PostDelete so the delete is sent again once the blocker is cleared.
                onBlockerFixRequest(BasicAction.PostDelete);
                fixApiBlocker(mView, actionData);
            } else {
                if (actionData instanceof MessageData) {
                    sendMessageToView((MessageData) actionData);
                }
                onDeleteFail();
            }
            return RESULT_PROCESSED;
        }

        @Override
        protected BlockersController.Listener getBlockerListener() {
            return getDefaultBlockerListener();
        }
    };

    @Override
    protected void onBlockerFixed(BasicAction requestedAction) {
        // Retries whichever request was recorded: GetForm reloads with mAnnounceId, and any other
        // value falls through to the no-argument version, which closes the screen.
        switch (requestedAction) {
            case GetForm:
                getEditForm(mAnnounceId);
                break;
            case PostForm:
                postEditForm();
                break;
            case PostDelete:
                deleteAnnounce();
                break;
            default:
                onBlockerFixed();
                break;
        }
    }

    @Override
    protected void onBlockerFixed() {
        super.onBlockerFixed();
        // A blocker fixed without a request to retry closes the screen.
        mView.finish();
    }

    @Override
    protected void onBlockerCancelled() {
        super.onBlockerCancelled();
        // Cancelling a blocker also closes the screen, since the blocked request can't go on.
        mView.finish();
    }

    private void fillInitValues(FormBuilder formBuilder) {
        mFormInitValues.clear();
        List<Field> formFields;

        //Support only ONE block form
        Block formBlock = formBuilder.getBlocks().get(0);
        // Only the first block's fields are recorded, so getBlocks() must hold at least one block.
        formFields = formBlock.getFields();
        for (Field field : formFields)
        {
            // If two fields share a key, the later field's value wins.
            mFormInitValues.put(field.getFieldValue(), field.getValue());
        }


    }

    private boolean isFormBuilderUpdated() {
        if (mEditForm == null) {
            // With no form loaded, the form counts as unchanged.
            return false;
        }

        List<Field> formFields;

        //Support only ONE block form
        Block formBlock = mEditForm.getBlocks().get(0);
        formFields = formBlock.getFields();
        for (Field field : formFields) {
            // A field missing from the snapshot, such as one that came with a replaced form,
            // counts as a change.
            if (!mFormInitValues.containsKey(field.getFieldValue()))
            {
                return true;
            }

            String initValue = mFormInitValues.get(field.getFieldValue());
            // For example, loaded "Bike" against current "Bike2" differs, so the method returns
            // true at once.
            if (!StringsUtil.getInstance().compareStrings(initValue, field.getValue()))
            {
                return true;
            }
        }
        return false;
    }

    public void onFormWasUpdated() {
        // Confirm is enabled only when at least one value changed and the view reports the form
        // valid.
        mView.setEnabledConfirmButton(isFormBuilderUpdated() && mView.getIsFormValid());
    }
}
