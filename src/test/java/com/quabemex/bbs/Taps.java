package com.quabemex.bbs;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.NumberPicker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** The user's taps and the device's part for the settings and tutorial tests. */
final class Taps {

    private Taps() {
    }

    /** Like Device.follow, but keeps the controller so the user can leave the screen later. */
    static <T extends Activity> ActivityController<T> open(Class<T> activityClass) {
        Device.waitUntil(activityClass.getSimpleName(), () -> Device.peekNextStarted() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (!activityClass.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("Started " + intent.getComponent().getClassName() + ", not " + activityClass.getName());
        }
        return Robolectric.buildActivity(activityClass, intent).setup();
    }

    /** The user presses back; a finishing screen is taken down by the device. */
    static void back(ActivityController<? extends Activity> controller) {
        controller.get().onBackPressed();
        Device.waitUntil("back", () -> true);
        if (controller.get().isFinishing()) {
            controller.pause().stop().destroy();
        }
    }

    /** Clicks a view as a finger does: only an enabled one. */
    static void click(View view) {
        if (!view.isEnabled()) {
            throw new AssertionError("Disabled: " + view);
        }
        view.performClick();
        Device.waitUntil("the tap", () -> true);
    }

    /** Turns a number picker wheel to the value. */
    static void turn(NumberPicker picker, int value) {
        int old = picker.getValue();
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, picker.getValue());
    }

    static DialogFragment dialog(FragmentActivity activity, String tag) {
        Device.waitUntil("dialog " + tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

}
