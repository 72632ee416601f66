/*
 * Applies enabled state, alpha and translation to views in a way that works across Android
 * versions. On API 11 and later it calls the View property setters directly. On older versions it
 * imitates them with zero-duration animations that keep their end state, and for ImageView alpha
 * it uses the legacy integer setter.
 */
package com.quabemex.bbs.view.utils;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class ViewBackwardExecutor {

    private static final ViewBackwardExecutor sInstance = new ViewBackwardExecutor();

    public static ViewBackwardExecutor getsInstance() {
        return sInstance;
    }

    /**
     * Sets the enabled state of the view and, recursively, of all its children.
     */
    public void setIterativEnabled(View parentView, boolean enabled) {
        parentView.setEnabled(enabled);
        if (parentView instanceof ViewGroup) {
            // Each child is handled by a recursive call, so the recursion goes as deep as the view
            // tree and every descendant gets the same state as the parent.
            for (int i = 0; i < ((ViewGroup) parentView).getChildCount(); i++) {
                setIterativEnabled(((ViewGroup) parentView).getChildAt(i), enabled);
            }
        }
    }

    public void setImageViewAlpha(ImageView imageView, float alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            imageView.setAlpha(alpha);
        } else {
            // The legacy ImageView.setAlpha takes an int from 0 to 255. The cast truncates, so
            // 0.5f gives 127 and 1.0f gives 255.
            imageView.setAlpha((int) (alpha * 255f));
        }
    }

    public void translateView(View view, float translationX, float translationY) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setTranslationX(translationX);
            view.setTranslationY(translationY);
        } else {
            // The start and end deltas are equal, so the view is held at the offset at once.
            // fillAfter keeps that offset after the animation ends. View animations move only the
            // drawing, not the area that receives touches.
            TranslateAnimation translateAnimation = new TranslateAnimation(translationX,
                    translationX,
                    translationY,
                    translationY);
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(0);
            view.startAnimation(translateAnimation);
        }
    }

    public void setAlpha(View view, float alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setAlpha(alpha);
        } else {
            // Equal start and end alpha values with fillAfter hold the view at that transparency
            // after the zero-length animation ends.
            AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setDuration(0);
            view.startAnimation(alphaAnimation);
        }
    }
}
