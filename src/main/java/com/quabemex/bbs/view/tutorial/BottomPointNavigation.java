/*
 * A bottom bar for stepping through a fixed number of pages: it inflates a layout holding a row of
 * dot images plus back and next buttons, reads the dot count and both next-button labels from XML
 * attributes, and tracks the current index itself. Back and next clicks move the index, redraw the
 * dots and report to a Listener, while a next click on the last dot reports finish instead.
 * Callers attach the listener with setListener and swap in the finish label with showFinishButton.
 */
package com.quabemex.bbs.view.tutorial;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabemex.bbs.R;

public class BottomPointNavigation extends FrameLayout {

    private ViewGroup mPointsContainer;
    private View mBackBtn;
    private TextView mNextBtn;
    private Listener mListener;
    private int mPointsCount;
    /**
     * Index of the current dot; only onBackClick and onNextClick change it, so a call to
     * setActivePoint from outside redraws the dots without moving this index.
     */
    private int mCurrentPointIndex = 0;
    private String mFinishText = "";
    private String mNextText = "";

    public BottomPointNavigation(Context context) {
        super(context);
        initView(context, null);
    }

    public BottomPointNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true the returned group is this frame itself, so the lookups below
        // search the freshly inflated children.
        ViewGroup content = (ViewGroup) inflater.inflate(R.layout.bottom_point_nav_layout, this, true);
        mPointsContainer = (ViewGroup) content.findViewById(R.id.bottom_points_nav_points_container);
        mBackBtn = content.findViewById(R.id.bottom_points_nav_back_btn);
        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });

        mNextBtn = (TextView) content.findViewById(R.id.bottom_points_nav_next_btn);
        mNextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClick();
            }
        });

        // From the code-only constructor attrs is null, so no XML values are found, the count
        // falls back to 0 and no dots are created.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BottomPointNavigation, 0, 0);

        try {
            // styleable indices: 0 - finish text, 1 - next text, 2 - points count
            mPointsCount = a.getInt(R.styleable.BottomPointNavigation_bpnPointsCount, 0);
            mFinishText = a.getString(R.styleable.BottomPointNavigation_bpnFinishText);
            mNextText = a.getString(R.styleable.BottomPointNavigation_bpnNextText);
            mNextBtn.setText(mNextText);
            initPoints(mPointsCount);
        } finally {
            a.recycle();
        }
        // Dot 0 is drawn active only when dots exist, which also hides the back button at the
        // start.
        if (mPointsCount > 0) {
            setActivePoint(0);
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Enables only the child at index and disables the rest, then hides the back button on the
     * first dot; an index outside the range leaves every dot disabled.
     */
    public void setActivePoint(int index) {
        for (int i = 0; i < mPointsContainer.getChildCount();i ++) {
            mPointsContainer.getChildAt(i).setEnabled(index == i);
        }
        showBackButton(index != 0);
    }

    public void showFinishButton(boolean show) {
        mNextBtn.setText(show ? mFinishText : mNextText );
    }

    private void initPoints(int count) {
        for (int i = 0; i < count; i ++) {

            ImageView point = new ImageView(getContext());
            point.setImageResource(R.drawable.point);
            mPointsContainer.addView(point);

            // Each dot after the first gets a left margin, giving the gap between dots; the layout
            // params exist only once addView has supplied them, so the margin is set after adding.
            if(i > 0) {
                ((ViewGroup.MarginLayoutParams)point.getLayoutParams()).leftMargin =
                        (int)getContext().getResources().getDimension(R.dimen.bottom_point_nav_point_margin);
            }
        }
    }

    private void showBackButton(boolean show) {
        mBackBtn.setVisibility(show ? VISIBLE : GONE);
    }

    public void goBack() {
        if (mCurrentPointIndex > 0) {
            onBackClick();
        }
    }

    private void onBackClick() {
        if (mCurrentPointIndex > 0) {
            mCurrentPointIndex--;
            setActivePoint(mCurrentPointIndex);
            onInternalChanged(mCurrentPointIndex);
        }
    }

    private void onNextClick() {
        // Example with three dots: from index 1 a click moves to 2 and reports onChange(2); from
        // index 2 it passes mPointsCount, which onInternalChanged turns into onFinish. With zero
        // dots the first click goes straight to onFinish.
        if (mCurrentPointIndex < mPointsCount - 1) {
            mCurrentPointIndex++;
            setActivePoint(mCurrentPointIndex);
            onInternalChanged(mCurrentPointIndex);
        } else {
            onInternalChanged(mPointsCount);
        }
    }

    /**
     * Positions below the dot count are page changes, and the value equal to the count is the
     * finish signal.
     */
    private void onInternalChanged(int position) {
        if (mListener != null) {
            if (position < mPointsCount) {
                mListener.onChange(position);
            } else {
                mListener.onFinish();
            }
        }
    }

    public void setEnable(boolean enable) {
        mNextBtn.setEnabled(enable);
    }

    public interface Listener {
        public void onChange(int position);
        public void onFinish();
    }

}
