/*
 * Starts actions by request code: each doAction reserves the smallest free code in mCodes, wraps
 * the action and its optional data in an Intent and passes it to ActionsExecutor. The code is
 * returned to the caller, or -1 if the executor refused the request. ActionsExecutor frees the
 * code through clearCode when the command's callback is handled.
 */
package com.quabemex.bbs.controller.actions;

import android.content.Intent;

import com.quabemex.bbs.controller.actions.data.ActionData;

import java.util.ArrayList;

public class ActionsManager {
    private static final String TAG = ActionsManager.class.getSimpleName();
    public static final String
        EXTRA_ACTION_NAME               = "com.quabemex.bbs.extra.action.name",
        EXTRA_ACTION_REQUEST            = "com.quabemex.bbs.extra.action.request",
        EXTRA_ACTION_SUCCESS            = "com.quabemex.bbs.extra.action.success",
        EXTRA_ACTION_PARCELABLE_DATA    = "com.quabemex.bbs.extra.action.data",
        EXTRA_ACTION_GSON_DATA          = "com.quabemex.bbs.extra.action.gson.data";

    private ArrayList<Integer> mCodes = new ArrayList<Integer>();

    private static final ActionsManager sInstance = new ActionsManager();

    public static ActionsManager getsInstance() {
        return sInstance;
    }

    public int doAction(String action, ActionData data) {
        int code = generateCode();
        mCodes.add(code);
        return executeAction(code, createActionIntent(action, code, data, null));
    }

    public int doAction(String action, String jsonData) {
        int code = generateCode();
        mCodes.add(code);
        return executeAction(code, createActionIntent(action, code, null, jsonData));
    }

    public int doAction(String action) {
        return doAction(action, (ActionData) null);
    }

    /**
     * Linear search for the lowest unused non-negative code; with codes 0, 1 and 3 in use it
     * returns 2.
     */
    private int generateCode() {
        int i = 0;
        while (mCodes.indexOf(i) >= 0) i++;
        return i;
    }

    private Intent createActionIntent(String action, int code, ActionData data, String gsonData) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_ACTION_REQUEST, code);

        // Only non-null data is attached, so doAction(action) sends an Intent with neither data
        // extra.
        if (data != null) intent.putExtra(EXTRA_ACTION_PARCELABLE_DATA, data);
        if (gsonData != null) intent.putExtra(EXTRA_ACTION_GSON_DATA, gsonData);

        return intent;
    }

    /**
     * Start processing the Action
     * @param intent - action Intent
     */
    private int executeAction(int code, Intent intent) {
        if (ActionsExecutor.getInstance().execute(code, intent)) {
            return code;
        } else {
            return -1;
        }

    }

    boolean clearCode(int code) {
        if (mCodes.indexOf(code) < 0) return false;
        // The Integer wrapper makes remove drop the matching value; an int argument would remove
        // by index instead.
        return mCodes.remove(Integer.valueOf(code));
    }

    public ActionsManager() {}
}
