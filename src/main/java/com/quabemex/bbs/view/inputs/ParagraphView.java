/*
 * A paragraph line that shows its text either after a number such as "3." or after an icon, never
 * both. Callers choose the mode with displayWithNum or displayWithIcon, and each hides the other
 * mode's view. When created from XML, the attributes choose the mode and the text appearance to
 * use.
 */
package com.quabemex.bbs.view.inputs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabemex.bbs.R;

/**
 *
 * The paragraph view.
 */
public class ParagraphView extends FrameLayout {
    private static final String TAG = "ParagraphView";

    // views
    private TextView mCountView;
    private TextView mTextView;
    private ImageView mImageView;

    public ParagraphView (Context context) {
        super (context);

        initView (context, null);
    }

    public ParagraphView (Context context, AttributeSet attributeSet) {
        super (context, attributeSet);

        initView (context, attributeSet);
    }

    public ParagraphView (Context context, AttributeSet attributeSet, int defaultStyle) {
        super (context, attributeSet, defaultStyle);

        initView (context, attributeSet);
    }

    private void initView (Context context, AttributeSet attributeSet) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from (context).inflate (R.layout.app_paragraph_view_layout, this, true);

        // init views
        mCountView = (TextView) viewGroup.findViewById (R.id.paragraph_view_count_textview);
        mTextView = (TextView) viewGroup.findViewById (R.id.paragraph_view_main_textview);
        mImageView = (ImageView) viewGroup.findViewById (R.id.paragraph_view_icon);

        // With no attributes, both the count and the icon keep their layout defaults until a
        // display method is called.
        if (attributeSet != null) {
            readAttributes (context, attributeSet);
        }
    }

    /**
     * Displays the paragraph with number.
     */
    public void displayWithNum (int number, String text, int textStyle) {
        // hide image
        mImageView.setVisibility (GONE);
        mCountView.setVisibility (VISIBLE);

        // The style is applied to the number as well, so it matches the text.
        mCountView.setTextAppearance (getContext (), textStyle);
        mTextView.setTextAppearance (getContext (), textStyle);

        // For number 3 this shows "3."; a negative number shows as "-1." and so on.
        mCountView.setText (String.valueOf (number).concat ("."));
        mTextView.setText (text);
    }

    /**
     * Displays the paragraph with icon.
     */
    public void displayWithIcon (Drawable drawable, String text, int textStyle) {
        // hide number count
        mCountView.setVisibility (GONE);
        mImageView.setVisibility (VISIBLE);

        // Only the main text is restyled, because the count view is hidden in this mode.
        mTextView.setTextAppearance (getContext (), textStyle);

        mTextView.setText (text);
        mImageView.setImageDrawable (drawable);
    }

    /**
     * Paragraph values are read first, then android:textAppearance is read through the
     * AppCompatTextView styleable from the same attribute set.
     */
    private void readAttributes (Context context, AttributeSet attributeSet) {
        final TypedArray a = context.getTheme ().obtainStyledAttributes (attributeSet, R.styleable.ParagraphView, 0, 0);

        int number;
        String message;
        Drawable iconDrawable;

        try {
            // -1 marks a missing count. Any value of 0 or more turns on the numbered mode.
            number = a.getInt (R.styleable.ParagraphView_paragraphCount, -1);
            message = a.getString (R.styleable.ParagraphView_paragraphText);
            iconDrawable = a.getDrawable (R.styleable.ParagraphView_paragraphIcon);
        } finally {
            a.recycle ();
        }

        // read textAppearance
        final TypedArray textAppearanceArray = context.getTheme ().obtainStyledAttributes (attributeSet, R.styleable.AppCompatTextView, 0, 0);
        int textAppearance;
        try {
            // -1 is passed on to setTextAppearance when no appearance is given.
            textAppearance = textAppearanceArray.getResourceId (R.styleable.AppCompatTextView_android_textAppearance, -1);
        } finally {
            textAppearanceArray.recycle ();
        }

        // An icon wins over a count. With neither one present, no display method runs and the text
        // attribute is not shown.
        if (iconDrawable != null) {
            displayWithIcon (iconDrawable, message, textAppearance);
        } else if (number >= 0) {
            displayWithNum (number, message, textAppearance);
        }
    }

}
