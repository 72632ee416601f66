/*
 * Drives the add-announce screen: it loads the announce form through ActionsManager, shows it with
 * a generated password, posts it and reacts to the outcome. Each request registers an
 * ActionDataListener under an action name and then fires that action, and the listener moves the
 * activity between the loading, input, posting, success and error states. A failure caused by an
 * API blocker hands off to the blocker fix flow, after which onBlockerFixed(BasicAction) retries
 * the same request. The current form is kept in mNewAnnounceForm and saved to and restored from
 * the instance state bundle.
 */
package com.quabemex.bbs.presenters;

import android.os.Bundle;

import com.quabemex.bbs.activity.AddAnnounceActivity;
import com.quabemex.bbs.activity.BBSActivity;
import com.quabemex.bbs.billing.util.Security;
import com.quabemex.bbs.controller.actions.ActionDataListener;
import com.quabemex.bbs.controller.actions.ActionsManager;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.FormBuilderData;
import com.quabemex.bbs.controller.actions.data.MessageData;
import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.controller.api.formbuilder.fields.Field;
import com.quabemex.bbs.controller.error.BlockersController;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.BeggarModel;
import com.quabemex.bbs.model.api.announces.AnnounceAddData;
import com.quabemex.bbs.view.announce.AddAnnounceFragment;
import com.quabemex.bbs.view.beggar.Beggar;
import com.quabemex.bbs.view.dialogs.BeggarDialog;

public class AddAnnouncePresenter extends ActivityPresenter<AddAnnounceActivity> {

    private static final String TAG = AddAnnouncePresenter.class.getSimpleName();
    private static final QuabemexLogger slogger = QuabemexLogger.getInstance();
    /**
     * Bundle key under which the current form is saved across activity recreation.
     */
    private static final String KEY_FORM = "key.new.announce.form";
    /**
     * Length passed to Security.generatePassword when the form arrives without a password.
     */
    private static final int PASSWORD_LENGTH = 6;

    private FormBuilder mNewAnnounceForm;
    /**
     * Captured from the form's make_vip field at posting time, then read after the success dialog
     * to decide whether to open the showcase.
     */
    private boolean mIsVipAnnounce;
    /**
     * Id of the created announce, set from a successful post response when that response carries
     * an announce; otherwise it stays an empty string.
     */
    private String mAnnounceId = "";

    private ActionDataListener<FormBuilderData> mGetFormListener = new ActionDataListener<FormBuilderData>(FormBuilderData.class) {
        @Override
        public int onActionSuccess(FormBuilderData data) {
            QuabemexLogger.getInstance().log(TAG, "On get form success");
            // Если вьюха уничтожена, форму не отображаем.
            if (mView == null || mView.getIsDestroyed()) {
                return RESULT_PROCESSED;
            }
            onFormAvailable(data.getFormBuilder());
            return RESULT_PROCESSED;
        }

        @Override
        public int onActionFail(ActionData data) {
            QuabemexLogger.getInstance().log(TAG, "On get form fail");
            // A blocker failure records GetForm, so onBlockerFixed(BasicAction) reloads the form
            // once the blocker is resolved.
            if (haveApiBlocker(data)) {
                onBlockerFixRequest(BasicAction.GetForm);
                fixApiBlocker(mView, data);
            } else {
                // Non-message failures pass null, so the error state is shown without setting a
                // title or message.
                onFormLoadingError((data instanceof MessageData) ? (MessageData) data : null);
            }
            return RESULT_PROCESSED;
        }

        @Override
        protected BlockersController.Listener getBlockerListener() {
            return getDefaultBlockerListener();
        }
    };

    private AddAnnounceFragment.AboutListener mAboutRequestListener = new AddAnnounceFragment.AboutListener() {
        @Override
        public void onAboutRequest() {
            mView.openVipStatusProfitDialog();
        }
    };

    private ActionDataListener<AnnounceAddData> mPostFormListener = new ActionDataListener<AnnounceAddData>(AnnounceAddData.class) {
        @Override
        public int onActionSuccess(AnnounceAddData data) {
            QuabemexLogger.getInstance().log(TAG, "On post form success");
            if(data.getAnnounce() != null) {
                mAnnounceId = data.getAnnounce().getId();
            }
            onAddSuccess(data.getMessage());
            return RESULT_PROCESSED;
        }

        @Override
        public int onActionFail(ActionData data) {
            QuabemexLogger.getInstance().log(TAG, "On post form fail");
            // A blocker failure records PostForm, so the same form is posted again once the
            // blocker is fixed.
            if (haveApiBlocker(data)) {
                onBlockerFixRequest(BasicAction.PostForm);
                fixApiBlocker(mView, data);
                return RESULT_PROCESSED;
            }
            // A failure that carries a form goes back to form input through
            // onAddError(FormBuilderData); any other payload ends in the error state.
            if (data instanceof FormBuilderData) {
                onAddError((FormBuilderData) data);
            } else {
                onAddError((data instanceof MessageData) ? (MessageData) data : null);
            }
            return RESULT_PROCESSED;
        }

        @Override
        protected BlockersController.Listener getBlockerListener() {
            return getDefaultBlockerListener();
        }
    };

    /**
     * Closes the activity when the beggar dialog reports its result, unless the view is already
     * detached.
     */
    private BeggarDialog.BeggarListener mBeggarListener = new BeggarDialog.BeggarListener() {
        @Override
        public void onBeggarResult() {
            if (isAttached()) {
                getView().finish();
            }
        }
    };

    @Override
    public void onPresenterAttached() {
        super.onPresenterAttached();
        initData();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mNewAnnounceForm = savedInstanceState.getParcelable(KEY_FORM);

        // если мы не были инициализированы и не получили форму, например из-за убийства активити,
        // то сделаем запрос на получение формы.
        if (mNewAnnounceForm == null) {
            initData();
        } else {
            // A restored form keeps any password it already holds, because onFormAvailable
            // generates one only for an empty value.
            onFormAvailable(mNewAnnounceForm);
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_FORM, mNewAnnounceForm);
    }

    private void initData() {
        getView().setState(AddAnnounceActivity.STATE_LOADING_FORM);
        getAddForm();
    }

    private void getAddForm() {
        QuabemexLogger.getInstance().log(TAG, "Load form...");
        // Registering before doAction puts the listener in place before a response for this action
        // name can arrive.
        registerReceiver(mGetFormListener, "com.quabemex.bbs.get.add.announce.form");
        ActionsManager.getsInstance().doAction("com.quabemex.bbs.get.add.announce.form");
    }

    private void onFormAvailable(FormBuilder form) {
        QuabemexLogger.getInstance().log(TAG, "On form available!");

        // Устанавливаем случайно сгенерированный пароль.
        Field passwordField = form.getField("password");
        // Only an empty password is replaced, so a password typed by the user or restored from
        // saved state is kept.
        if (passwordField.getValue().isEmpty()) {
            final String password = Security.generatePassword(PASSWORD_LENGTH);
            passwordField.setValue(password);
        }
        // The form is stored before the fragment gets it, so saving state, posting and error
        // merging all use this same instance.
        mNewAnnounceForm = form;
        mView.setState(AddAnnounceActivity.STATE_FORM_INPUT);
        mView.getFragment().setFormBuilder(mNewAnnounceForm);
        mView.getFragment().setAboutListener(mAboutRequestListener);
    }

    public void onAgreementClick() {
        openAgreementActivity();
    }

    private void onFormLoadingError(MessageData data) {
        QuabemexLogger.getInstance().log(TAG, "On form loading error");
        if (data != null) {
            QuabemexLogger.getInstance().log(TAG,"Message: " + data.toString());
            mView.setMessageData(data.getTitle(), data.getMessage());
        }
        mView.setState(AddAnnounceActivity.STATE_ERROR);
    }

    private void postAddForm() {
        QuabemexLogger.getInstance().log(TAG, "Post Form");
        // Save vip status
        final Field vipStatusField = mNewAnnounceForm.getField("make_vip");
        // Boolean.valueOf yields true only for the text "true", ignoring case; a missing field or
        // any other value, such as "1", gives false.
        mIsVipAnnounce = vipStatusField != null && Boolean.valueOf(vipStatusField.getValue());

        mView.setState(AddAnnounceActivity.STATE_FORM_POSTING);
        registerReceiver(mPostFormListener, "com.quabemex.bbs.post.add.announce.form");
        ActionsManager.getsInstance().doAction("com.quabemex.bbs.post.add.announce.form", new FormBuilderData(mNewAnnounceForm));
    }

    public void onAddRequest() {
        QuabemexLogger.getInstance().log(TAG, "On add request...");
        postAddForm();
    }

    public void onCancelRequest() {
        finish();
    }

    private void onAddSuccess(MessageData data) {
        QuabemexLogger.getInstance().log(TAG, "Post success:");
        QuabemexLogger.getInstance().log(TAG, data.toString());

        mView.setMessageData(data.getTitle(), data.getMessage());
        mView.setState(AddAnnounceActivity.STATE_POSTING_SUCCESS);
    }

    private void onAddError(FormBuilderData data) {
        QuabemexLogger.getInstance().log(TAG, "onAddError. API returned FormBuilder");

        // Проверяем нужно просто проапдейтить или показать с дргиа полями.
        if (mNewAnnounceForm.getIsItCompatibleNode(data.getFormBuilder())) {
            QuabemexLogger.getInstance().log(TAG, "It is the same form. merge properties");
            // Merging keeps the same form object, so the fragment only needs a refresh rather than
            // a new form.
            mNewAnnounceForm.mergeProperties(data.getFormBuilder());

            mView.getFragment().onFormUpdated();
        } else {
            QuabemexLogger.getInstance().log(TAG, "It is new form, display it.");
            // An incompatible form replaces the stored one and is handed to the fragment as a
            // fresh form.
            mNewAnnounceForm = data.getFormBuilder();
            mView.getFragment().setFormBuilder(mNewAnnounceForm);
        }

        // Both branches return the user to input, so the updated or new form can be edited and
        // posted again.
        mView.setState(AddAnnounceActivity.STATE_FORM_INPUT);
    }

    private void onAddError(MessageData data) {
        QuabemexLogger.getInstance().log(TAG, "onAddError. API returned Message");
        // With null data the view's previous title and message are left as they were before the
        // error state is shown.
        if (data != null) {
            mView.setMessageData(data.getTitle(), data.getMessage());
        }
        onAddError();
    }

    private void onAddError() {
        QuabemexLogger.getInstance().log(TAG, "Post error");
        mView.setState(AddAnnounceActivity.STATE_ERROR);
    }

    /**
     * After a load failure there is no form, so the activity closes; after a post failure the
     * presenter does nothing here and keeps the form for another attempt.
     */
    public void onErrorDialogOk() {
        if (mNewAnnounceForm == null) {
            finish();
        }
    }

    public void onSuccessDialogOk() {
        // A VIP announce opens the showcase with the new announce id and the VipStatus product
        // type, then closes this activity.
        if(mIsVipAnnounce) {
            openShowcaseActivity(Integer.valueOf(mAnnounceId), ShowcasePlayPresenter.ProductType.VipStatus);
            mView.finish();
        } else {
            final BeggarModel beggarModel = BeggarModel.getInstance();
            // Otherwise the beggar dialog is shown when the model reports it is ready for the
            // announce-add event, and its listener finishes the activity afterwards.
            if (beggarModel.getIsReadyToShow("usage.event.announce.add")) {
                final Beggar beggar = Beggar.getInstance();
                beggar.open(mView, mBeggarListener);
            } else {
                finish();
            }
        }
    }

    /**
     * Closes through safetyFinish, which returns early on a null view instead of failing.
     */
    private void finish() {
        safetyFinish();
    }

    @Override
    protected void onBlockerCancelled() {
        super.onBlockerCancelled();
        finish();
    }

    @Override
    protected void onBlockerFixed() {
        super.onBlockerFixed();
        finish();
    }

    /**
     * Retries the request that hit the blocker; any other action falls back to the plain
     * onBlockerFixed, which closes the screen.
     */
    @Override
    protected void onBlockerFixed(BasicAction action) {
        switch (action) {
            case GetForm:
                getAddForm();
                break;
            case PostForm:
                postAddForm();
                break;
            default:
                onBlockerFixed();
                break;
        }
    }
}
