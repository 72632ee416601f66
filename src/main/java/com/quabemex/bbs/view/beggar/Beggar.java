/*
 * Holds one shared instance that shows the rating prompt dialog on a given activity, optionally
 * attaches a result listener to it, and then resets the short-living events in BeggarModel.
 */
package com.quabemex.bbs.view.beggar;

import com.quabemex.bbs.activity.BBSActivity;
import com.quabemex.bbs.model.BeggarModel;
import com.quabemex.bbs.view.dialogs.BeggarDialog;

public class Beggar {
    private static final String TAG = "Beggar";
    private static final Beggar sInstance = new Beggar();

    public static Beggar getInstance() {
        return sInstance;
    }

    public void open(final BBSActivity activity) {
        open(activity, null);
    }

    public void open(final BBSActivity activity, final BeggarDialog.BeggarListener listener) {
        // A paused activity gets no dialog, and the model's short-living events are left
        // untouched.
        if (activity.getIsPaused()) {
            return;
        }

        final BeggarDialog dialog = BeggarDialog.createDialog();
        if (listener != null) {
            dialog.setBeggarListener(listener);
        }

        dialog.show(activity.getSupportFragmentManager(), BeggarDialog.DEF_TAG);

        BeggarModel.getInstance().resetShortLivingEvents();
    }
}
