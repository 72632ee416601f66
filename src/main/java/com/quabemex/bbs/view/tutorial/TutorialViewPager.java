/*
 * A view pager whose pages the user cannot swipe, so page changes come from code calling it, plus
 * an adapter that shows a prepared list of views as its pages. The adapter hands each view itself
 * to the pager as the page's key.
 */
package com.quabemex.bbs.view.tutorial;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quabemex.bbs.view.showcase.CancelableViewPager;

import java.util.List;

/**
 * Tutorial pager the user cannot swipe: only the bottom navigation pages it.
 */
public class TutorialViewPager extends CancelableViewPager {

    public TutorialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEnabled(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false keeps the pager from taking a drag away from its children to start a
        // page swipe.
        return false;
    }

    /**
     * Shows the given views as pages, in order.
     */
    public static class SimpleViewAdapter extends PagerAdapter {

        /**
         * Kept as the caller's list; getCount reads its current size each time.
         */
        private final List<View> mPages;

        public SimpleViewAdapter(List<View> pages) {
            mPages = pages;
        }

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the page view itself, so identity is the
            // match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = mPages.get(position);
            // The page goes into the container when its position is instantiated and leaves it in
            // destroyItem, so one view can come back as the pager moves.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
