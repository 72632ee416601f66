package com.quabemex.bbs.controller.actions.commands;

import android.os.Handler;

import com.quabemex.bbs.controller.actions.data.ActionData;

/**
 * Runnable command that reports completion by sending its code to the handler as an empty message.
 */
public abstract class BaseCommand implements Runnable {

    private Handler mHandler;
    private int mCode;

    /**
     * Simple command with action code, which will be send to handler, when command's execution
     * will be ended.
     *
     * @param handler handler which will receive completion message
     * @param code action code
     */
    public BaseCommand(Handler handler, int code) {
        mHandler = handler;
        mCode = code;
    }

    @Override
    public void run() {
        // The finally block sends the completion message even when doAction throws.
        try {
            doAction();
        } finally {
            completeExecution();
        }
    }

    /**
     * The handler is cleared after sending, so completion is signalled at most once. A null
     * handler, as in commands built with (null, -1), sends nothing.
     */
    protected void completeExecution() {
        if (mHandler == null) {
            return;
        }
        mHandler.sendEmptyMessage(mCode);
        mHandler = null;
    }

    /** Do command's action, which should be executed in this command */
    protected abstract void doAction();

    /** Result of command execution */
    public abstract ActionData getResultData();

    /** Execution state, that define is this command executed successfully or not */
    public abstract boolean getSuccessful();

}
