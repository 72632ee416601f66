/*
 * Builds a long-duration toast from a custom layout that spans the full width at the bottom of the
 * screen. It returns the toast without showing it, so the caller must call show().
 */
package com.quabemex.bbs.view.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quabemex.bbs.R;

public final class ToastBuilder {

    private static ToastBuilder sInstance = new ToastBuilder();

    public static ToastBuilder getInstance() {
        return sInstance;
    }

    public Toast buildBottomToast(Context context, String message) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null root means the root element's layout parameters from the XML are
        // not applied.
        View toastView = inflater.inflate(R.layout.toast_bottom_layout, null);

        TextView toastText = (TextView) toastView.findViewById(R.id.toast_text);
        toastText.setText(message);

        Toast toast = new Toast(context);
        // FILL_HORIZONTAL stretches the toast across the width, and the zero offsets keep it on
        // the bottom edge.
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastView);

        return toast;
    }
}
