/*
 * Draws a two-tab strip with a bookmark that slides under the tabs. A tab click reports index 0 or
 * 1 to the Listener. The pager's host then calls selectPage and onPageScrolled, which place the
 * bookmark at the page index times half the strip width, plus the drag offset.
 */
package com.quabemex.bbs.view.showcase;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quabemex.bbs.R;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

/**
 * Псевдотаб с двум вкладками для Play Market и Sms баланса
 */
public class TabWidget extends FrameLayout {
    private static final String TAG = "TabWidget";
    private static QuabemexLogger sLogger = QuabemexLogger.getInstance();

    private ViewGroup mRootView;
    private View mBookmark;

    private Listener mListener;

    /**
     * Half the tab group's width in pixels. checkWidth overwrites the initial 1 during
     * construction, before any measure pass, so it is usually 0 until selectPage measures again.
     */
    private int mBookmarkWidth = 1;
    /**
     * -1 matches no page index, so the first scroll call is never skipped.
     */
    private int mLastPos = -1;
    private float mLastOffset = -1;

    public TabWidget(Context context) {
        super(context);
        initView(context);
    }

    public TabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TabWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mRootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.showcase_tabs_widget_layout, this);
        mBookmark = mRootView.findViewById(R.id.showcase_bookmark);

        mRootView.findViewById(R.id.showcase_tabs_sms).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sms tab maps to page 1 and the play tab to page 0, matching the pager's page
                // order when both pages exist.
                pickup(1);
            }
        });
        mRootView.findViewById(R.id.showcase_tabs_play).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickup(0);
            }
        });

        checkWidth();
    }

    protected void pickup(int index) {
        if (mListener != null) {
            mListener.onSelect(index);
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    protected void checkWidth() {
        // Uses integer division; for example a 721-pixel group gives a 360-pixel bookmark.
        mBookmarkWidth = mRootView.findViewById(R.id.showcase_tabs_group).getMeasuredWidth() / 2;

        ViewGroup.LayoutParams params = mBookmark.getLayoutParams();
        params.width = mBookmarkWidth;
        mBookmark.setLayoutParams(params);
    }

    /**
     * While the width is 0 it is measured again and the last position forgotten, so the bookmark
     * moves once the width is known.
     */
    public void selectPage(int index) {
        if(mBookmarkWidth == 0){
            checkWidth();
            mLastPos = -1;
        }

        scroll(index, 0);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scroll(position, positionOffset);
    }

    protected void scroll(int pos, float offset) {
        // Skips a call that repeats the last one. mLastOffset holds the rounded value, so the raw
        // offset is compared against a rounded one.
        if (mLastPos == pos && mLastOffset == offset) {
            return;
        }

        // Rounds to three decimals; for example 0.12345 becomes round(123.45) = 123, then 0.123.
        float offsetRounded = Math.round(offset * 1000) / 1000f;

        mLastPos = pos;
        mLastOffset = offsetRounded;

        // For example, with a width of 360, page 0 at offset 0.5 puts the bookmark at x = 180,
        // halfway toward the second tab.
        mBookmark.setX(pos * mBookmarkWidth + mBookmarkWidth * offsetRounded);
    }

    public interface Listener {
        public void onSelect(int index);
    }
}
