/*
 * Runs an action request as a background command and broadcasts its result. execute builds a
 * command from the request's action and its parcelable or JSON data through CommandsFactory,
 * stores it in mCommands under the request code and hands it to CommandsExecutor's thread pool. A
 * finished command reports back as a Handler message whose what is that request code.
 * handleCommandCallback then drops the command from the map, frees the code in ActionsManager and
 * sends a result Intent with the code, success flag and data through BroadcastManager.
 */
package com.quabemex.bbs.controller.actions;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.quabemex.bbs.controller.actions.commands.BaseCommand;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.BaseResponseDataGson;

public class ActionsExecutor {
    private static final String TAG = ActionsExecutor.class.getSimpleName();
    private static ActionsExecutor sInstance = new ActionsExecutor();

    private SparseArray<BaseCommand> mCommands = new SparseArray<BaseCommand>();
    /**
     * A Handler built without an explicit Looper binds to the Looper of the creating thread, and
     * sInstance is created when this class is initialized, so that thread must have a Looper and
     * every command callback runs on it.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            handleCommandCallback(msg.what);
            return true;
        }
    });

    public static ActionsExecutor getInstance() {
        return sInstance;
    }

    public ActionsExecutor() {}

    /**
     * Execute request
     * @param requestCode codeId for request
     * @param request action Intent
     * @return - true if the command was started
     */
    public Boolean execute(int requestCode, Intent request) {
        log("Execute request with code=" + requestCode + ", Intent=" + request);
        String action = request.getAction();
        ActionData data = request.getParcelableExtra(ActionsManager.EXTRA_ACTION_PARCELABLE_DATA);
        String json = request.getStringExtra(ActionsManager.EXTRA_ACTION_GSON_DATA);

        // A negative request code or an empty or missing action is refused before any command is
        // built.
        if (requestCode < 0 || TextUtils.isEmpty(action)) {
            log("Request to execution of unknown action. Action='" + action + "', requestCode="+requestCode);
            return false;
        }

        BaseCommand command = null;

        // Parcelable data takes precedence: when both extras are present the JSON string is not
        // used.
        if (data != null) {
            command = CommandsFactory.getInstance().getCommand(action, mHandler, requestCode, data);
        } else {
            command = CommandsFactory.getInstance().getCommand(action, mHandler, requestCode, json);
        }

        // A code already in the map is refused and the new command is never run, so at most one
        // command is pending per request code.
        if (!addToMap(command, requestCode)) {
            loge("Can't add command to map");
            return false;
        }

        log("Execute command " + command);
        CommandsExecutor.getInstance().execute(command);

        return true;

    }

    private void handleCommandCallback(int code) {
        QuabemexLogger.getInstance().log(TAG, "Handle command callback with code: " + code);
        // Codes not in the map, such as a second message for a command already handled, are
        // ignored.
        if (mCommands.indexOfKey(code)<0) {
            return;
        }

        BaseCommand command = mCommands.get(code);

        // Removal comes first so the code is already free in ActionsManager when the result is
        // broadcast, and a receiver that starts a new request from its callback may get the same
        // code back.
        removeFromMap(command, code);

        String action = CommandsFactory.getInstance().getActionValue(command);

        Intent intent = buildResultIntent(action, code, command.getSuccessful());

        QuabemexLogger.getInstance().log(TAG, "Action was '" + action + "'");
        // Gson results are sent as a JSON string under the Gson data key, parcelable results under
        // the data key. Results of any other type are broadcast with no data extra.
        if (command.getResultData() instanceof BaseResponseDataGson) {
            QuabemexLogger.getInstance().log(TAG, "With Gson results");
            attachData(intent, (BaseResponseDataGson) command.getResultData());
        } else if (command.getResultData() instanceof ActionData) {
            QuabemexLogger.getInstance().log(TAG, "With Parcelable results");
            attachData(intent, (ActionData) command.getResultData());
        }

        sendBroadcast(intent);

        if (mCommands.size() == 0) {
            QuabemexLogger.getInstance().log(TAG, "No more commands in queue. Stop self");
        }
    }

    private boolean addToMap(BaseCommand command, int key) {
        if (mCommands.indexOfKey(key)>=0) {
            loge("Duplicated code for new map=" + key);
            return false;
        }

        mCommands.put(key, command);

        return true;
    }

    private boolean removeFromMap(BaseCommand command, int key) {
        // The code is released in ActionsManager even when the map no longer holds it.
        ActionsManager.getsInstance().clearCode(key);

        if (mCommands.indexOfKey(key)<0) return false;
        mCommands.remove(key);
        return true;
    }

    private Intent buildResultIntent(String action, int requestCode, boolean successful) {
        Intent intent = new Intent(action);
        intent.putExtra(ActionsManager.EXTRA_ACTION_REQUEST, requestCode);
        intent.putExtra(ActionsManager.EXTRA_ACTION_SUCCESS, successful);
        return intent;
    }

    /**
     * Serializes the result with a new Gson instance into a JSON string, so receivers read it from
     * the Gson data key rather than as a parcelable.
     */
    private Intent attachData(Intent intent, BaseResponseDataGson data) {
        if (data == null) {
            return intent;
        }

        intent.putExtra(ActionsManager.EXTRA_ACTION_GSON_DATA, new Gson().toJson(data));
        return intent;
    }

    private Intent attachData(Intent intent, ActionData data) {
        if (data == null) {
            return intent;
        }

        intent.putExtra(ActionsManager.EXTRA_ACTION_PARCELABLE_DATA, data);
        return intent;
    }

    private void sendBroadcast(Intent intent) {
        BroadcastManager.getInstance().sendBroadcast(intent);
    }

    private void log(String message) {
        QuabemexLogger.getInstance().log(TAG, message);
    }

    private void loge(String message) {
        QuabemexLogger.getInstance().log(TAG, message, true);
    }
}
