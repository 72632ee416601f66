/*
 * A tappable row of choices, one per child of the inflated variants container, where each child's
 * string tag holds its variant number. A click parses the tag, marks that child activated and
 * tints it in the active color while the others get the disabled color, then reports the number to
 * a Listener. setValue does the same marking without notifying. Subclasses choose the layout by
 * overriding getResId.
 */
package com.quabemex.bbs.view.tutorial;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quabemex.bbs.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DatingSelector extends FrameLayout implements View.OnClickListener {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({V_MALE, V_FEMALE, V_COUPLE})
    public @interface DatingSelectorVariants {}

    public static final int V_MALE = 1;
    public static final int V_FEMALE = 2;
    public static final int V_COUPLE = 3;

    private Listener mListener;
    private int mActiveColor;
    private int mDisabledColor;
    private ViewGroup mVariantsContainer;
    /**
     * 0 means nothing is chosen yet, since variants start at 1.
     */
    private int mCurrentVariant = 0;

    public DatingSelector(Context context) {
        super(context);
        initView(context, null);
    }

    public DatingSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    @Override
    public void onClick(View view) {
        // The tag must be a numeric string, or Integer.valueOf throws; the listener is told even
        // when the same item is clicked again, because only the redraw is skipped for an unchanged
        // value.
        setValueInternal(Integer.valueOf((String) view.getTag()));
        onInternalChanged(Integer.valueOf((String)view.getTag()));
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // getResId is called from the constructor, so an override runs before subclass fields are
        // set and should return only a constant.
        ViewGroup cont = (ViewGroup) inflater.inflate(getResId(), this, true);
        mVariantsContainer = ((ViewGroup)cont.findViewById(R.id.variants_container));
        mActiveColor = ContextCompat.getColor(getContext(), R.color.dating_selector_active);
        mDisabledColor = ContextCompat.getColor(getContext(), R.color.dating_selector_disabled);
        // Every child starts in the disabled color and must be a ViewGroup to pass the cast into
        // setItemColored.
        for (int i = 0; i < mVariantsContainer.getChildCount(); i ++) {
            mVariantsContainer.getChildAt(i).setOnClickListener(this);
            setItemColored((ViewGroup) mVariantsContainer.getChildAt(i), false);
        }

    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    private void setItemColored(ViewGroup parent, boolean active) {
        parent.setActivated(active);
        for (int i = 0; i < parent.getChildCount(); i ++) {

            if (ImageView.class.isInstance(parent.getChildAt(i))) {
                ImageView img = (ImageView) parent.getChildAt(i);
                // mutate gives this view its own drawable state, so the tint does not carry over
                // to other views drawn from the same resource.
                Drawable drawable = img.getDrawable().mutate();
                // Lollipop and newer take a tint; older versions get a source-in color filter,
                // which paints the color over the drawable's opaque pixels.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    DrawableCompat.setTint(drawable, active ? mActiveColor : mDisabledColor);
                } else {
                    drawable.mutate().setColorFilter(active ? mActiveColor : mDisabledColor, PorterDuff.Mode.SRC_IN);
                }
                img.setImageDrawable(drawable);
            }
        }
    }

    private void setValueInternal(int variant) {
        if (mCurrentVariant == variant) {
            return;
        }
        mCurrentVariant = variant;

        // variants are 1-based, children are 0-based
        for (int i = 0; i < mVariantsContainer.getChildCount(); i ++) {
            // Example: variant 2 activates child 1 and tints it active, while children 0 and 2 are
            // deactivated and tinted disabled.
            mVariantsContainer.getChildAt(i).setActivated( i + 1 == variant);
            setItemColored((ViewGroup) mVariantsContainer.getChildAt(i), i + 1 == variant);
        }
    }

    public void setValue(@DatingSelectorVariants int value ) {
        setValueInternal(value);
    }

    private void onInternalChanged(@DatingSelectorVariants int newValue) {
        if (mListener != null) {
            mListener.onChanged(newValue);
        }
    }

    protected int getResId() {
        return R.layout.dating_selector_layout;
    }

    public interface Listener {
        public void onChanged(@DatingSelectorVariants int newValue);
    }

}
