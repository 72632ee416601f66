/*
 * Wraps LocalBroadcastManager with a registry of receivers, each recorded with its filter and a
 * tag, so receivers can later be unregistered or fed again by tag. It also keeps, per receiver, a
 * queue of up to ten intents that ActionListener defers with RESULT_DELAYED; resendDelayedForTag
 * replays them by calling onReceive directly. Unregistering a receiver drops its records and its
 * queue together. The single instance is created on the first getInstance call and uses the
 * application context from BBSApplication.
 */
package com.quabemex.bbs.controller.actions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.quabemex.bbs.BBSApplication;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class BroadcastManager {
    private static BroadcastManager sInstance = null;
    private LocalBroadcastManager mLocalBroadcastManager;
    private static final String TAG = BroadcastManager.class.getSimpleName();
    private static final QuabemexLogger sLogger = QuabemexLogger.getInstance();
    /**
     * Limit per receiver; once it is reached, each new intent pushes out the oldest.
     */
    private static final int DELAYED_DATA_QUEUE_SIZE = 10;
    private static Context mContext;

    private Map<BroadcastReceiver, ArrayList<Intent>> mDelayedMessageQueue = new HashMap<BroadcastReceiver, ArrayList<Intent>>();
    private final List<ReceiverRecord> mRegisteredReceivers = new ArrayList<ReceiverRecord>();

    private BroadcastManager() {
        mContext = BBSApplication.getInstance().getApplicationContext();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
    }

    public static BroadcastManager getInstance() {
        if (sInstance == null) {
            sInstance = new BroadcastManager();
        }

        return sInstance;
    }

    private IntentFilter getFilterForAction(String action) {
        return new IntentFilter(action);
    }

    public void registerReceiver(BroadcastReceiver receiver, String action, String tag) {
        registerReceiver(receiver, getFilterForAction(action), tag);
    }

    public void registerReceiver(BroadcastReceiver receiver, String action) {
        registerReceiver(receiver, action, "");
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(receiver, filter, "");
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String tag) {
        sLogger.log(TAG, String.format("register: [a: \"%s\", t: \"%s\"]", filter.getAction(0), tag));

        ReceiverRecord record = new ReceiverRecord(filter, receiver, tag);

        synchronized (mRegisteredReceivers) {
            // A record equal to one already held, meaning the same receiver with the same set of
            // actions, is skipped, so LocalBroadcastManager never gets that pair twice; the tag is
            // not compared, so the first registration's tag stays.
            if (mRegisteredReceivers.contains(record)) return;

            mRegisteredReceivers.add(record);
        }


        mLocalBroadcastManager.registerReceiver(receiver, filter);
    }

    /**
     * True if the receiver appears in any record, whatever its filter.
     */
    private boolean isSubscribed(BroadcastReceiver receiver) {
        for (ReceiverRecord record : mRegisteredReceivers) {
            if (record.getReceiver().equals(receiver)) return true;
        }

        return false;
    }

    public void resendDelayedForTag(String tag) {
        sLogger.log(TAG, "Resend data for all subscribers with tag: " + tag);

        List<BroadcastReceiver> receiverList = new ArrayList<BroadcastReceiver>();

        for (ReceiverRecord record : mRegisteredReceivers) {
            if (record.getTag().equals(tag)) receiverList.add(record.getReceiver());
        }

        for (BroadcastReceiver receiver : receiverList) {
            resendDelayedForReceiver(receiver);
        }

        receiverList.clear();
    }

    private void resendDelayedForReceiver(BroadcastReceiver receiver) {
        sLogger.log(TAG, "Try resend data for receiver " + receiver);

            // The queue is removed before replay, so an intent that returns RESULT_DELAYED again
            // lands in a new queue instead of the list being iterated. If the receiver is no
            // longer registered, the removed queue is dropped.
            ArrayList<Intent> queue = mDelayedMessageQueue.remove(receiver);

            if (queue == null) return;
            if (!isSubscribed(receiver)) return;

            for (Intent intent : queue) {
                sLogger.log(TAG, "Resend data " + intent);
                // Replay runs on the caller's thread with the application context, not through
                // LocalBroadcastManager.
                receiver.onReceive(mContext, intent);
            }
    }

    public void sendDelayedData(BroadcastReceiver receiver, Intent data) {
        sLogger.log(TAG, "Add data to delay queue.");
        // Intents for a receiver that is not registered are not stored.
        if (!isSubscribed(receiver)) return;

        ArrayList<Intent> queue;

        if (mDelayedMessageQueue.containsKey(receiver)) {
            queue = mDelayedMessageQueue.get(receiver);
        } else {
            queue = new ArrayList<Intent>();
            mDelayedMessageQueue.put(receiver, queue);
        }

        // Example: with ten intents queued, an eleventh removes the first, keeping the ten newest.
        if (queue.size() == DELAYED_DATA_QUEUE_SIZE) {
            queue.remove(0);
        }

        queue.add(data);
    }

    /**
     * Removes every record of the receiver, since it may be registered under several filters,
     * discards its delayed queue and unregisters it from LocalBroadcastManager; an
     * IllegalArgumentException thrown in that block is logged and not rethrown.
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        sLogger.log(TAG, "Unregister receiver.");

        try {
            synchronized (mRegisteredReceivers) {
                Iterator<ReceiverRecord> iterator = mRegisteredReceivers.iterator();

                while (iterator.hasNext()) {
                    ReceiverRecord record = iterator.next();
                    if (record.getReceiver().equals(receiver)) {
                        sLogger.log(TAG, "unregister: " + record.getFilter().getAction(0));
                        iterator.remove();
                    }
                }

                ArrayList<Intent> queue = mDelayedMessageQueue.remove(receiver);
                if (queue != null) queue.clear();

                mLocalBroadcastManager.unregisterReceiver(receiver);
            }
        } catch (IllegalArgumentException e) {
            sLogger.log(TAG, "IllegalArgument exception when unregister receiver");
        }
    }

    public void unregisterAllReceivers(String tag) {
        sLogger.log(TAG, "unregister for tag: \"" + tag + "\"");

        List<BroadcastReceiver> receiverList = new ArrayList<BroadcastReceiver>();

        // Receivers are collected first because unregisterReceiver removes records from
        // mRegisteredReceivers, which would break an iteration over it.
        synchronized (mRegisteredReceivers) {
            for (ReceiverRecord record : mRegisteredReceivers) {
                if (record.getTag().equals(tag)) receiverList.add(record.getReceiver());
            }
        }

        for (BroadcastReceiver receiver : receiverList) {
            unregisterReceiver(receiver);
        }

        receiverList.clear();
    }

    public boolean sendBroadcast(Intent intent) {
        return mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Identifies one registration; equals, used by contains in registerReceiver, compares only the
     * receiver and the action set.
     */
    private final class ReceiverRecord {
        private final BroadcastReceiver mReceiver;
        private final IntentFilter mFilter;
        private final String mTag;

        public ReceiverRecord(@NonNull IntentFilter filter, @NonNull BroadcastReceiver receiver, String tag) {
            mReceiver = receiver;
            mFilter = filter;
            mTag = tag;
        }

        public String getTag() {
            return mTag;
        }

        public BroadcastReceiver getReceiver() {
            return mReceiver;
        }

        public IntentFilter getFilter() {
            return mFilter;
        }

        @Override
        public boolean equals(Object rec) {
            if (!(rec instanceof ReceiverRecord)) return false;

            ReceiverRecord testRecord = (ReceiverRecord) rec;

            if (!mReceiver.equals(testRecord.getReceiver())) return false;
            // Equal counts plus every action of this filter being in the other mean the sets match
            // in any order, e.g. {A, B} equals {B, A}; categories and data types of the filters
            // are not compared.
            if (testRecord.getFilter().countActions() != getFilter().countActions()) return false;

            Iterator<String> iterator = getFilter().actionsIterator();

            while (iterator.hasNext()) {
                if (!testRecord.getFilter().hasAction(iterator.next())) return false;
            }

            return true;
        }
    }
}
