/*
 * Fills an info screen with diagnostic values (build version name and code, the tracker cookie
 * value, the auth token's user id, the installation id and the push registration id) and runs a
 * push debug-mode toggle through ActionsManager. On attach it hides the switcher when debug push
 * is unavailable, then calls updateData. Status and switch requests each register a listener under
 * the same action name they pass to doAction. Both listeners report success through
 * onDebugModeStateUpdated, which keeps the confirmed state in mDebugMode, and onDebugModeSwitched
 * compares against that state before sending a switch.
 */
package com.quabemex.bbs.presenters;

import com.quabemex.bbs.BuildConfig;
import com.quabemex.bbs.R;
import com.quabemex.bbs.activity.InfoActivity;
import com.quabemex.bbs.controller.actions.ActionDataListener;
import com.quabemex.bbs.controller.actions.ActionsManager;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.PushDebugStatusData;
import com.quabemex.bbs.controller.actions.data.SwitchPushDebugData;
import com.quabemex.bbs.controller.actions.data.TokenData;
import com.quabemex.bbs.controller.api.methods.BaseApiMethod;
import com.quabemex.bbs.controller.error.BlockersController;
import com.quabemex.bbs.controller.settings.BBSSettings;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.GcmModel;
import com.quabemex.bbs.model.UserModel;

public class InfoPresenter extends ActivityPresenter<InfoActivity> {

    private static final String TAG = InfoPresenter.class.getSimpleName();

    /**
     * Holds the last state confirmed by a status or switch response. It stays false until one
     * succeeds and never follows the switch position directly.
     */
    private boolean mDebugMode = false;

    /**
     * The failed ActionData is not read; the user always gets the same generic error string.
     */
    private void onSwitchFailed(ActionData actionData) {
        getView().displayMessage(getActivity().getString(R.string.screen_info_debug_mode_switcch_error));
    }

    @Override
    protected void onPresenterAttached() {
        if (!isPushDebugModeAvailable()) {
            getView().hideDebugModeSwitcher();
        }
        updateData();
    }

    private void updateDebugModeStatus() {
        // The receiver is registered under the action name passed to doAction on the next line, so
        // the status reply reaches mDebugModeStatusListener.
        registerReceiver(mDebugModeStatusListener, "com.quabemex.bbs.debug_push.status");
        ActionsManager.getsInstance().doAction("com.quabemex.bbs.debug_push.status", new TokenData(getPushToken()));
    }

    private String getPushToken() {
        return GcmModel.getInstance().getRegId();
    }

    private void updateData() {
        if (isPushDebugModeAvailable())
            updateDebugModeStatus();

        // Shown as "<name> (<code>)". The code also gets its own row on the next line.
        getView().display(R.string.screen_info_version_name, BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")");
        getView().display(R.string.screen_info_version_code, String.valueOf(BuildConfig.VERSION_CODE));
        getView().display(R.string.screen_info_tracker, BaseApiMethod.getCookieStore().getTrackerValue());
        getView().display(R.string.screen_info_anon_user_id, String.valueOf(UserModel.getInstance().getAuthToken().getIserId()));
        getView().display(R.string.screen_info_installation_id, BBSSettings.getInstance().getInstallationId());
        getView().display(R.string.screen_info_push_token, getPushToken());
    }

    /**
     * A failed status request is swallowed: it returns RESULT_PROCESSED with no message, unlike
     * the switch listener, which reports failure through onSwitchFailed.
     */
    private ActionDataListener<PushDebugStatusData> mDebugModeStatusListener = new ActionDataListener<PushDebugStatusData>(PushDebugStatusData.class) {

        @Override
        protected BlockersController.Listener getBlockerListener() {
            return getDefaultBlockerListener();
        }

        @Override
        public int onActionSuccess(PushDebugStatusData data) {
            onDebugModeStateUpdated(data.isDebugMode());
            return RESULT_PROCESSED;
        }

        @Override
        public int onActionFail(ActionData data) {
            return RESULT_PROCESSED;
        }
    };

    /**
     * Shared sink for both listeners. It logs the state, stores it, sets the switch and shows the
     * debug label with " On" or " Off" appended.
     */
    private void onDebugModeStateUpdated(boolean isEnabled) {
        QuabemexLogger.getInstance().log(TAG, "Debug mode status updated: " + (isEnabled ? "On" : "Off"));
        mDebugMode = isEnabled;
        getView().displayDebugMode(isEnabled);
        getView().displayMessage(getActivity().getString(R.string.screen_info_debug_mode) + (isEnabled ? " On" : " Off"));
    }

    public void onDebugModeSwitched(boolean isEnabled) {
        // Nothing is sent when the requested state equals the last confirmed one or debug push is
        // unavailable. For example, a switch set to on while mDebugMode is already true returns
        // here.
        if (isEnabled == mDebugMode || !isPushDebugModeAvailable()) return;

        QuabemexLogger.getInstance().log(TAG, "Debug mode switched: " + (isEnabled ? "On" : "Off"));

        // mDebugMode is not changed here; only a successful switch response updates it, so a
        // failed switch leaves the stored state as it was.
        SwitchPushDebugData data = new SwitchPushDebugData(getPushToken(), isEnabled);
        registerReceiver(mDebugModeSwitchListener, "com.quabemex.bbs.debug_push.switch");
        ActionsManager.getsInstance().doAction("com.quabemex.bbs.debug_push.switch", data);
    }

    /**
     * The switch reply is parsed as PushDebugStatusData, so success carries the resulting state,
     * not just an acknowledgement.
     */
    private ActionDataListener<PushDebugStatusData> mDebugModeSwitchListener = new ActionDataListener<PushDebugStatusData>(PushDebugStatusData.class) {

        @Override
        public int onActionSuccess(PushDebugStatusData data) {
            onDebugModeStateUpdated(data.isDebugMode());
            return RESULT_PROCESSED;
        }

        @Override
        public int onActionFail(ActionData data) {
            onSwitchFailed(data);
            return RESULT_PROCESSED;
        }

        @Override
        protected BlockersController.Listener getBlockerListener() {
            return getDefaultBlockerListener();
        }
    };

    /**
     * The single gate checked by onPresenterAttached, updateData and onDebugModeSwitched.
     */
    private boolean isPushDebugModeAvailable() {
        return false;
    }
}
