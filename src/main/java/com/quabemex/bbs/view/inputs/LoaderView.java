/*
 * A loading spinner built from three centered images stacked in one frame: a back image, a small
 * arrow and a big arrow. Each arrow spins forever around its own center at its own speed, starting
 * from a random angle. The big or normal image set is chosen once at construction from the
 * lvBigImages attribute.
 */
package com.quabemex.bbs.view.inputs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quabemex.bbs.R;

/**
 *
 * The Quabemex loader view.
 */
public class LoaderView extends FrameLayout {
    // flags
    private boolean mUseBigImages;

    /**
     * Without attributes the flag stays false, so the normal-sized images are used.
     */
    public LoaderView (Context context) {
        super (context);

        initView ();
    }

    public LoaderView (Context context, AttributeSet attributeSet) {
        super (context, attributeSet);

        // Must come before initView, which picks the image set from mUseBigImages.
        extractAttributes (context, attributeSet);

        initView ();
    }

    // == attributes
    private void extractAttributes (Context context, AttributeSet attributeSet) {
        final TypedArray a = context.getTheme ().obtainStyledAttributes (attributeSet, R.styleable.LoaderView, 0, 0);

        mUseBigImages = a.getBoolean (R.styleable.LoaderView_lvBigImages, false);
        a.recycle ();
    }

    // == logic
    private void initView () {
        // add images
        addImageView (mUseBigImages ? R.drawable.progress_anim_hugesized_back : R.drawable.progress_anim_back);
        final ImageView smallArrowView = addImageView (mUseBigImages ? R.drawable.progress_anim_hugesized_small_arrow : R.drawable.progress_anim_small_arrow);
        final ImageView bigArrowView = addImageView (mUseBigImages ? R.drawable.progress_anim_hugesized_big_arrow : R.drawable.progress_anim_big_arrow);

        // add anim
        final int smallStart = (int) (Math.random () * 360);
        final int bigStart = (int) (Math.random () * 360);
        // Start angles fall between 0 and 359 degrees. Each animation covers exactly one full turn
        // from there, and the pivot is half the view's width and height, its center.
        final RotateAnimation smallFerrisPart = new RotateAnimation (smallStart, smallStart + 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        final RotateAnimation bigFerrisPart = new RotateAnimation (bigStart, bigStart + 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        // The small arrow takes 6 seconds per turn and the big one 0.5 seconds. The linear
        // interpolator keeps the speed steady, so repeated turns join without a pause.
        smallFerrisPart.setDuration (6000);
        bigFerrisPart.setDuration (500);
        smallFerrisPart.setRepeatCount (Animation.INFINITE);
        bigFerrisPart.setRepeatCount (Animation.INFINITE);

        smallFerrisPart.setInterpolator (new LinearInterpolator ());
        bigFerrisPart.setInterpolator (new LinearInterpolator ());

        smallArrowView.setAnimation (smallFerrisPart);
        bigArrowView.setAnimation (bigFerrisPart);
    }

    /**
     * Views added later are drawn on top, so the back image added first lies beneath both arrows.
     */
    private ImageView addImageView (int imageResource) {
        final ImageView imageView = new ImageView (getContext ());
        final LayoutParams params = new FrameLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // getDimension returns pixels as a float, and the cast drops the fraction. The same margin
        // is applied on all four sides.
        final int pad = (int) getResources ().getDimension (R.dimen.content_small_v_padding);
        params.setMargins (pad, pad, pad, pad);

        addView (imageView, params);

        imageView.setImageResource (imageResource);

        return imageView;
    }

}
