package com.quabemex.bbs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quabemex.bbs.activity.LaunchActivity;
import com.quabemex.bbs.activity.MainActivity;
import com.quabemex.bbs.activity.SearchParamsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import bbs.stub.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the device's part for tests and the start command: runs the API server of stubs/, points
 * the app at it, starts the activities the app asks for and reads what the screens show.
 */
public final class Device {

    private static ApiServer sServer;
    private static int sPort = Integer.getInteger("bbs.api.port", 0);
    private static final List<ActivityController<?>> sActivities = new ArrayList<>();

    private Device() {
    }

    /** Starts the API server once and points the app at it (the bbs.api.url setting). */
    public static synchronized ApiServer server() {
        if (sServer == null) {
            sServer = ApiServer.start(sPort);
            sPort = sServer.getPort();
            System.setProperty("bbs.api.url", "http://127.0.0.1:" + sPort);
        }
        return sServer;
    }

    /** Stops the API server; the next server() starts it again on the same port, with fresh state. */
    public static synchronized void stopServer() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
    }

    /**
     * The app's process ends and the device starts it again with its data kept: its screens are
     * destroyed, activity starts still pending are dropped and a new BBSApplication is created. The
     * caller then launches LaunchActivity, as the launcher does.
     */
    public static void restart() {
        for (ActivityController<?> controller : sActivities) {
            if (!controller.get().isDestroyed()) {
                controller.close();
            }
        }
        sActivities.clear();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
        Application old = RuntimeEnvironment.getApplication();
        BBSApplication app = new BBSApplication();
        ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, old.getBaseContext()));
        app.onCreate();
    }

    /** Runs the main looper while the app's background work goes on, until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        // Screens of an earlier test's application are gone with it.
        sActivities.removeIf(c -> c.get().getApplication() != RuntimeEnvironment.getApplication());
        sActivities.add(controller);
        return controller.setup().get();
    }

    private static ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> controller : sActivities) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError(activity + " was not started by the device");
    }

    /**
     * The user leaves a launched activity for another screen once it has loaded (no request of the
     * app is in flight): it is paused and stopped.
     */
    public static void leave(Activity activity) {
        Object executor = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                Device.class.getClassLoader(), "com.quabemex.bbs.controller.actions.CommandsExecutor"), "getInstance");
        ThreadPoolExecutor commands = ReflectionHelpers.getField(executor, "mDefExecutor");
        waitUntil("the app's requests", () -> commands.getActiveCount() == 0 && commands.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
        controllerOf(activity).pause().stop();
    }

    /** The user comes back to an activity left earlier: it is restarted and resumed. */
    public static void comeBack(Activity activity) {
        controllerOf(activity).restart().resume();
    }

    /** The user is back on a screen that another one covered. */
    public static void backTo(Activity activity) {
        leave(activity);
        comeBack(activity);
    }

    /** Hands an intent to a started activity through onNewIntent, as FLAG_ACTIVITY_SINGLE_TOP does. */
    public static void newIntent(Activity activity, Intent intent) {
        controllerOf(activity).newIntent(intent);
    }

    /** The next activity the app started, which must be of the given class; the device starts it. */
    public static <T extends Activity> T follow(Class<T> activityClass) {
        waitUntil(activityClass.getSimpleName(), () -> peekNextStarted() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (!activityClass.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("Started " + intent.getComponent().getClassName() + ", not " + activityClass.getName());
        }
        return launch(activityClass, intent);
    }

    public static Intent peekNextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Hands a finished activity's result back to the activity that asked for it. */
    public static void returnResult(Activity from, Activity child, int requestCode) {
        shadowOf(from).receiveResult(new Intent().setComponent(child.getComponentName()),
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * A first start, as the user does it: the launch screen, the Play services dialog cancelled,
     * then Search on the search parameters; returns the main screen on the feed.
     */
    public static MainActivity startToFeed() {
        LaunchActivity launch = launch(LaunchActivity.class, null);
        waitUntil("the Play services dialog", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().cancel();
        SearchParamsActivity search = follow(SearchParamsActivity.class);
        waitUntil("the search form", () -> search.findViewById(R.id.activity_main_loading_view).getVisibility() != View.VISIBLE);
        search.findViewById(R.id.confirm_ok_btn_group).performClick();
        MainActivity main = follow(MainActivity.class);
        waitUntil("the feed", () -> main.findViewById(R.id.feed_loading_view).getVisibility() != View.VISIBLE);
        return main;
    }

    /** The first shown text view under root whose (trimmed) text passes the match, or null. */
    public static TextView findText(View root, Predicate<String> match) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && match.test(((TextView) root).getText().toString().trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The user taps the shown text that starts with the given one, in a dialog of the activity
     * before its window: the nearest view around it that takes taps (a list row, a button).
     */
    public static void tap(Activity activity, String text) {
        View view = null;
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (view == null && f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                    view = findText(((DialogFragment) f).getDialog().getWindow().getDecorView(), t -> t.startsWith(text));
                }
            }
        }
        if (view == null) {
            view = findText(activity.getWindow().getDecorView(), t -> t.startsWith(text));
        }
        if (view == null) {
            throw new AssertionError("No '" + text + "' on\n" + screen(activity));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                waitUntil("the tap", () -> true);
                return;
            }
            view = (View) view.getParent();
        }
        Taps.click(view);
    }

    /** The texts a view shows, one a line. */
    public static String text(View view) {
        List<String> lines = new ArrayList<>();
        collect(view, lines);
        return String.join("\n", lines);
    }

    /** The texts the activity shows, its dialogs included, one per line. */
    public static String screen(Activity activity) {
        List<String> lines = new ArrayList<>();
        List<Dialog> shown = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), lines);
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                    shown.add(((DialogFragment) fragment).getDialog());
                    lines.add("[dialog]");
                    collect(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), lines);
                }
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && !shown.contains(dialog)) {
            lines.add("[dialog]");
            collect(dialog.getWindow().getDecorView(), lines);
        }
        return String.join("\n", lines);
    }

    private static void collect(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                lines.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), lines);
            }
        }
    }
}
