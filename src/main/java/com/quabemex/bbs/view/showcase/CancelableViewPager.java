/*
 * A ViewPager whose swiping can be switched off: setEnabled records the flag, and while it is
 * false both touch hooks return false without reaching the pager, so drags are neither intercepted
 * nor turn pages.
 */
package com.quabemex.bbs.view.showcase;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CancelableViewPager extends ViewPager {
    public CancelableViewPager(Context context) {
        super(context);
    }

    /**
     * Starts true, so a new pager swipes normally until setEnabled(false) is called.
     */
    private boolean mEnabled = true;

    public CancelableViewPager(Context context, AttributeSet attrs){
        super(context, attrs);

    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(mEnabled){
            return super.onTouchEvent(ev);
        }

        return false;
    }
}
