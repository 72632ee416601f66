/*
 * Receives a local broadcast carrying one action result, reads its success flag and parcelable
 * data, and hands them to the subclass's onSuccess or processFail. The int they return decides
 * what happens next: RESULT_PROCESSED unregisters the receiver through BroadcastManager,
 * RESULT_DELAYED stores the intent there for later replay, and any other value throws. The
 * protected helpers read the same intent extras, keyed by ActionsManager constants. fixApiBlocker
 * passes a blocking ApiErrorData to BlockersController together with the listener the subclass
 * supplies.
 */
package com.quabemex.bbs.controller.actions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quabemex.bbs.activity.BBSActivity;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.FormBuilderData;
import com.quabemex.bbs.controller.actions.data.MessageData;
import com.quabemex.bbs.controller.error.BlockersController;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.ApiErrorData;

public abstract class ActionListener extends BroadcastReceiver {
    private static final String TAG = ActionListener.class.getSimpleName();
    private static final QuabemexLogger sLogger = QuabemexLogger.getInstance();

    /**
     * Return codes for onSuccess and processFail; onReceive accepts only these two values.
     */
    public static final int RESULT_PROCESSED = 1,
            RESULT_DELAYED = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        int result;

        // An intent without the success extra counts as failed, since the flag defaults to false.
        if (actionIsSuccess(intent)) {
            result = onSuccess(getActionData(intent));
        } else {
            result = processFail(getActionData(intent));
        }

        switch (result) {
            case RESULT_PROCESSED:
                // Once a result is reported as processed, this receiver is removed and gets no
                // further broadcasts.
                BroadcastManager.getInstance().unregisterReceiver(this);
                break;

            case RESULT_DELAYED:
                // The same intent is queued in BroadcastManager and passed to onReceive again by
                // resendDelayedForTag, as long as this receiver is still registered.
                BroadcastManager.getInstance().sendDelayedData(this, intent);
                break;

            default:
                throw new RuntimeException("Unsupportable result code: " + result);
        }
    }

    public abstract int onSuccess(ActionData data);
    public abstract int processFail(ActionData data);

    protected boolean haveApiBlocker(Intent intent) {
        return haveApiBlocker(getActionData(intent));
    }

    protected boolean haveApiBlocker(ActionData data) {
        if (!ApiErrorData.class.isInstance(data)) return false;
        return  ((ApiErrorData) data).isBlocking();
    }

    /**
     * Returns true only when the data is a blocking ApiErrorData whose case BlockersController
     * supports; the fix is then started with the listener from getBlockerListener.
     */
    protected boolean fixApiBlocker(BBSActivity activity, ActionData data) {
        if (!haveApiBlocker(data)) return false;

        ApiErrorData errorData = (ApiErrorData) data;

        sLogger.log(TAG, "Fix blocker: " + errorData.getCase());

        if (!BlockersController.getInstance().isSupported(errorData.getCase())) {
            sLogger.log(TAG, "Blocker unsupported: " + errorData.getCase(), true);
            return false;
        }

        BlockersController.getInstance().fix(getBlockerListener(), activity, errorData);

        return true;
    }

    protected abstract BlockersController.Listener getBlockerListener();

    protected ApiErrorData getApiErrorData(Intent intent) {
        if (ApiErrorData.class.isInstance(getActionData(intent))) {
            return (ApiErrorData) getActionData(intent);
        } else {
            return null;
        }
    }

    protected ActionData getActionData(Intent intent) {
        // Without the data extra this returns null, which ActionDataListener routes to its fail
        // path.
        if (!actionHaveData(intent)) return null;
        return intent.getParcelableExtra(ActionsManager.EXTRA_ACTION_PARCELABLE_DATA);
    }

    protected boolean actionHaveData(Intent intent) {
        return intent.hasExtra(ActionsManager.EXTRA_ACTION_PARCELABLE_DATA);
    }

    protected boolean actionIsSuccess(Intent intent) {
        return intent.getBooleanExtra(ActionsManager.EXTRA_ACTION_SUCCESS, false);
    }

    /**
     * True only when the success flag is set and the data extra is an instance of dataClass; a
     * successful result carrying other data gives false.
     */
    protected boolean actionIsSuccess(Intent intent, Class<? extends ActionData> dataClass) {
        boolean flagSuccess = intent.getBooleanExtra(ActionsManager.EXTRA_ACTION_SUCCESS, false);
        boolean flagHaveData = intent.hasExtra(ActionsManager.EXTRA_ACTION_PARCELABLE_DATA);

        if (flagSuccess && flagHaveData) {
            return (dataClass.isInstance(intent.getParcelableExtra(ActionsManager.EXTRA_ACTION_PARCELABLE_DATA)));
        } else {
            return false;
        }
    }

    /**
     * True when the data extra is a MessageData; a missing extra or any other type gives false.
     */
    protected boolean actionHaveTips(Intent intent) {
        if (!intent.hasExtra(ActionsManager.EXTRA_ACTION_PARCELABLE_DATA)) {
            return false;
        } else {
            Object data = intent.getParcelableExtra(ActionsManager.EXTRA_ACTION_PARCELABLE_DATA);

            if (data instanceof MessageData) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Same check as actionHaveTips, but for FormBuilderData.
     */
    protected boolean actionHaveForm(Intent intent) {
        if (!intent.hasExtra(ActionsManager.EXTRA_ACTION_PARCELABLE_DATA)) {
            return false;
        } else {
            Object data = intent.getParcelableExtra(ActionsManager.EXTRA_ACTION_PARCELABLE_DATA);

            if (data instanceof FormBuilderData) {
                return true;
            } else {
                return false;
            }
        }
    }
}
