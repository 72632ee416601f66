/*
 * Decides when the app may show its request to the user by counting usage events against fixed
 * targets. Two gates must both open: all long-living counters (launches, days since live start) at
 * target set the time-has-come flag, then any short-living counter (announce add, reply, view) at
 * target sets the events-complete flag. A rejected flag, set when the user rejects or opens the
 * rate page, stops counting and readiness. Counters sit in static maps shared by the single
 * instance.
 */
package com.quabemex.bbs.model;

import android.text.format.DateUtils;

import com.quabemex.bbs.controller.TimeStampUtils;
import com.quabemex.bbs.controller.settings.BBSSettings;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeggarModel {
    private static final BeggarModel sInstance = new BeggarModel();
    private static final String TAG = "BeggarModel";

    // Events short-living, when this events happens we check need we show request or not
    public static final String USAGE_EVENT_ANNOUNCE_ADD = "usage.event.announce.add";
    public static final String USAGE_EVENT_ANNOUNCE_REPLY = "usage.event.announce.reply";
    public static final String USAGE_EVENT_ANNOUNCE_VIEW = "usage.event.announce.view";

    // Events long-living, they increments all the time and stored in user settings
    public static final String USAGE_EVENT_APP_LAUNCH = "usage.event.app.launch";
    public static final String USAGE_EVENT_APP_DAYS_LIVETIME = "usage.event.app.days.livetime";

    private static List<String> sShortLiveEvents = new ArrayList<>();
    private static List<String> sLongliveEvents;
    private static Map<String, Integer> sTargetEventsValues;
    private static Map<String, Integer> sCurrentEventsValues;
    private long mLiveStartTimestamp;
    /**
     * resetAll clears all three flags, resetShortLivingEvents clears only mEventsComplete, and
     * setIsRejected sets mRejected directly.
     */
    private boolean mTimeHasCome = false;
    private boolean mEventsComplete = false;
    private boolean mRejected = false;

    static {
        sShortLiveEvents.add(USAGE_EVENT_ANNOUNCE_ADD);
        sShortLiveEvents.add(USAGE_EVENT_ANNOUNCE_REPLY);
        sShortLiveEvents.add(USAGE_EVENT_ANNOUNCE_VIEW);

        sLongliveEvents = new ArrayList<>();
        sLongliveEvents.add(USAGE_EVENT_APP_LAUNCH);
        sLongliveEvents.add(USAGE_EVENT_APP_DAYS_LIVETIME);


        sTargetEventsValues = new HashMap<>();
        // Launches 3 and days 5 open the time gate; then 1 add, 1 reply or 3 views open the events
        // gate.
        sTargetEventsValues.put(USAGE_EVENT_APP_LAUNCH, 3);
        sTargetEventsValues.put(USAGE_EVENT_APP_DAYS_LIVETIME, 5);

        sTargetEventsValues.put(USAGE_EVENT_ANNOUNCE_ADD, 1);
        sTargetEventsValues.put(USAGE_EVENT_ANNOUNCE_REPLY, 1);
        sTargetEventsValues.put(USAGE_EVENT_ANNOUNCE_VIEW, 3);

        sCurrentEventsValues = new HashMap<>();

        for (String event : sShortLiveEvents) {
            sCurrentEventsValues.put(event, 0);
        }

        for (String event : sLongliveEvents) {
            sCurrentEventsValues.put(event, 0);
        }

        // Every counter starts at 0, and a key count that differs from the targets (five each
        // here) fails class initialization.
        if (sCurrentEventsValues.size() != sTargetEventsValues.size()) {
            throw new IllegalStateException("You must define all target values for all events!");
        }

    }

    public static BeggarModel getInstance() {
        return sInstance;
    }


    /**
     * setEventValue does not evaluate the gates, so this re-checks the long-living gate once
     * launch and day counts set earlier already meet their targets.
     */
    public void onLoaded() {
        updateLongLiveEvents();
    }
    // Find out update show flag
    private void updateLongLiveEvents() {
        // Starts true and turns false at the first counter below target, so launches 3 with days 4
        // stays closed because 4 < 5.
        boolean isUpdate = true;

        // What events we should wait by timer
        for (String event : sLongliveEvents) {
            if (sCurrentEventsValues.get(event) < sTargetEventsValues.get(event)) {
                isUpdate = false;
                break;
            }
        }

        if (isUpdate) {
            onTimeHasCome();
        }
    }

    private void updateShortLiveEvents() {
        // The opposite rule: one short-living counter at target is enough, such as a single reply
        // (1 >= 1) with no views.
        boolean isUpdate = false;

        // What events we should wait short term!
        for (String event : sShortLiveEvents) {
            if (sCurrentEventsValues.get(event) >= sTargetEventsValues.get(event)) {
                isUpdate = true;
                break;
            }
        }

        if (isUpdate) {
            onEventsHappened();
        }
    }

    public List<String> getSettingsEventList() {
        return sLongliveEvents;
    }

    /**
     * Overwrites a counter without saving or checking either gate; unknown events are logged as
     * errors and ignored.
     */
    public void setEventValue(String event, int value) {
        if (!sCurrentEventsValues.containsKey(event)) {
            QuabemexLogger.getInstance().log(TAG, "Unsupported event: " + event, true);
            return;
        }

        sCurrentEventsValues.put(event, value);
    }

    public void onEvent(String event) {
        if (!sCurrentEventsValues.containsKey(event)) {
            QuabemexLogger.getInstance().log(TAG, "Unsupported event: " + event, true);
            return;
        }
        QuabemexLogger.getInstance().log(TAG, "On '" + event + "'");

        if (mRejected) {
            return;
        }

        int val = sCurrentEventsValues.get(event);
        sCurrentEventsValues.put(event, ++val);

        // Check need show flag update
        boolean isLongLive = sLongliveEvents.contains(event);
        boolean isShortLive = sShortLiveEvents.contains(event);

        // Only long-living counts are saved right away; short-living ones change in memory.
        if (isLongLive) {
            save();
            updateLongLiveEvents();
        }

        // Short-living events are counted even before the time gate opens, but are evaluated only
        // once it is open, so earlier counts take effect at the next short-living event.
        if (mTimeHasCome && isShortLive) {
            updateShortLiveEvents();
        }
    }

    public long getLiveStartTimestamp() {
        return mLiveStartTimestamp;
    }

    public long getLiveStartDefTimestamp() {
        return TimeStampUtils.getInstance().getTimeWhenDayStart(new Date().getTime());
    }

    public void setLiveStartTimestamp(long value) {
        Date date = new Date(value);
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        QuabemexLogger.getInstance().log(TAG, "Set live start: " + sdf.format(date));
        mLiveStartTimestamp = value;

        long defaultValue = getLiveStartDefTimestamp();

        // Whole days from value to the start of today; a value today or later gives 0. A value at
        // day start three days ago gives 3 * DAY_IN_MILLIS, so 3, and integer division drops any
        // part day.
        int dayCount = 0;

        if (defaultValue > value) {
            long diffMillis = defaultValue - value;
            dayCount = (int) (diffMillis / DateUtils.DAY_IN_MILLIS);
        }

        QuabemexLogger.getInstance().log(TAG, "Days from start: " + dayCount);
        setEventValue(USAGE_EVENT_APP_DAYS_LIVETIME, dayCount);
    }

    private void onReadyToShow() {
        QuabemexLogger.getInstance().log(TAG, "On Beggar Ready to show!");
    }

    /**
     * Counts forEvent first as a side effect; with the time gate open and views at 2, a view call
     * raises them to 3 and returns true unless rejected.
     */
    public boolean getIsReadyToShow(String forEvent) {
        getInstance().onEvent(forEvent);
        return !mRejected && mTimeHasCome && mEventsComplete;
    }

    /**
     * Each gate calls onReadyToShow only if the other is already open, so whichever opens second
     * triggers it.
     */
    private void onTimeHasCome() {
        mTimeHasCome = true;
        QuabemexLogger.getInstance().log(TAG, "On time has come, events completed, rejected: "
                + mEventsComplete + "/" + mRejected);
        if (mEventsComplete && !mRejected) {
            onReadyToShow();
        }
    }

    private void onEventsHappened() {
        mEventsComplete = true;
        QuabemexLogger.getInstance().log(TAG, "On events happened has come, time come, rejected: "
                + mTimeHasCome + "/" + mRejected);
        if (mTimeHasCome && !mRejected) {
            onReadyToShow();
        }
    }

    public boolean getIsRejected() {
        return mRejected;
    }

    public void setIsRejected(boolean isRejected) {
        mRejected = isRejected;
        QuabemexLogger.getInstance().log(TAG, "Beggar request rejected: " + isRejected);
    }

    /**
     * Rejecting and opening the rate page have the same effect: counting stops and the counters
     * are saved.
     */
    public void onUserReject() {
        QuabemexLogger.getInstance().log(TAG, "On user rejected");
        mRejected = true;
        save();
    }

    public void onUserRated() {
        QuabemexLogger.getInstance().log(TAG, "On user open rate page");
        mRejected = true;
        save();
    }

    public void resetAll() {
        QuabemexLogger.getInstance().log(TAG, "Reset");
        mLiveStartTimestamp = TimeStampUtils.getInstance()
                .getTimeWhenDayStart((new Date()).getTime());
        mRejected = false;
        mTimeHasCome = false;
        mEventsComplete = false;

        // Putting existing keys only replaces values, so updating during entrySet iteration is
        // allowed; long-living counters are zeroed too.
        for (Map.Entry<String, Integer> entry : sCurrentEventsValues.entrySet()) {
            sCurrentEventsValues.put(entry.getKey(), 0);
        }

        save();
    }

    /**
     * Keeps mTimeHasCome, so reaching a short-living target again makes the model ready without
     * re-earning launches and days; nothing is saved here.
     */
    public void resetShortLivingEvents() {
        QuabemexLogger.getInstance().log(TAG, "Reset short-living events");

        for (String event : sShortLiveEvents) {
            sCurrentEventsValues.put(event, 0);
        }

        mEventsComplete = false;

        QuabemexLogger.getInstance().log(TAG, toString());
    }

    private void save() {
        BBSSettings.getInstance().saveBeggarModel(sCurrentEventsValues);
    }

    @Override
    public String toString() {
        String out = "Beggar model with " + sTargetEventsValues.size() + " events. State:";
        for (Map.Entry<String, Integer> entry : sCurrentEventsValues.entrySet()) {
            out = out.concat("\n").concat(entry.getKey() + " = " + entry.getValue());
        }
        out = out.concat("\n").concat("Request rejected: " + mRejected);
        out = out.concat("\n").concat("First launch: "
                + (new SimpleDateFormat("yyyy-MM-dd")).format(new Date(mLiveStartTimestamp)));
        return out;
    }
}
