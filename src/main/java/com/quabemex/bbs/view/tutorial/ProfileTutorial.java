/*
 * Runs a two-step TapTargetView walkthrough on the main screen: the profile tab is highlighted
 * first, then the floating action button. Each target carries a step id, and this object,
 * registered as the sequence listener, forwards each step's id and the end of the sequence to its
 * own Listener while logging every event.
 */
package com.quabemex.bbs.view.tutorial;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntDef;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.quabemex.bbs.R;
import com.quabemex.bbs.activity.MainActivity;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class ProfileTutorial implements TapTargetSequence.Listener {
    private static final String TAG = "ProfileTutorial";

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PROFILE_FLOATING_ACTION_BUTTON_STEP, PROFILE_TAB_STEP})
    public @interface ProfileTutrialSteps {}

    public static final int PROFILE_FLOATING_ACTION_BUTTON_STEP = 1;
    public static final int PROFILE_TAB_STEP = 2;

    private Listener mListener;


    /**
     * Shared look for every step: tutor background for the outer circle, bright text and an
     * untinted target, with title and message resolved from string resources here.
     */
    private TapTarget getTutorTargetCommon(Activity activity, View target, @StringRes int title, @StringRes int message) {
        return TapTarget.forView(target, activity.getString(title), activity.getString(message))
                .outerCircleColor(R.color.tutor_background)
                .textColor(R.color.text_color_selector_bright)
                .tintTarget(false);
    }

    private TapTarget getTutorTargetForProfileTab(MainActivity activity) {
        Drawable icon = ContextCompat.getDrawable(activity, R.drawable.ic_tab_profile);
        // The target is the second child of the first child of the tabs view; a missing tabs view
        // or a non-ViewGroup in that path throws, and showTutor catches it.
        ViewGroup tabs = (ViewGroup) ((ViewGroup)activity.findViewById(R.id.tabs)).getChildAt(0);

        return getTutorTargetCommon(activity, tabs.getChildAt(1), R.string.tutor_profile_tab_title, R.string.tutor_profile_tab_message)
                .id(PROFILE_TAB_STEP)
                .icon(icon)
                .tintTarget(false);
    }

    private TapTarget getTutorTargetForProfileFab(MainActivity activity) {
        View fab = activity.findViewById(R.id.fab);
        return getTutorTargetCommon(activity, fab, R.string.tutor_profile_fab_title, R.string.tutor_profile_fab_message)
                .id(PROFILE_FLOATING_ACTION_BUTTON_STEP)
                .transparentTarget(true);
    }


    @Override
    public void onSequenceFinish() {
        if (mListener != null) {
            mListener.finish();
        }
        QuabemexLogger.getInstance().log(TAG, "Profile tutorial sequence finish");
    }

    @Override
    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
        // Both targets built here carry id 1 or 2; only positive ids are forwarded to the
        // listener.
        if (mListener != null && lastTarget.id() > 0) {
            mListener.onTargetClick(lastTarget.id());
        }
        QuabemexLogger.getInstance().log(TAG, "Profile tutorial next step");
    }

    @Override
    public void onSequenceCanceled(TapTarget lastTarget) {
        QuabemexLogger.getInstance().log(TAG, "Profile tutorial canceled");
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void showTutor(MainActivity activity) {
        TapTargetSequence sequence = new TapTargetSequence(activity);

        // Canceling a step moves on to the next target rather than stopping the sequence.
        sequence.continueOnCancel(true);
        sequence.listener(this);

        // Each target is added in its own try block, so a failure to build one is logged as
        // non-fatal and the other one still shows.
        try {
            sequence.target(getTutorTargetForProfileTab(activity));
        } catch (Exception e) {
            QuabemexLogger.getInstance().logNonFatalError(e);
        }

        try {
            sequence.target(getTutorTargetForProfileFab(activity));
        } catch (Exception e) {
            QuabemexLogger.getInstance().logNonFatalError(e);
        }


        sequence.start();
    }

    public interface Listener {
        public void finish();
        public void onTargetClick(@ProfileTutrialSteps int item);
    }
}
