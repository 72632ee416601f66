/*
 * Coordinator behavior that hides a floating action button while content scrolls down and shows it
 * again on scroll up. It accepts only purely vertical nested scrolls. It reacts only to the
 * vertical distance that the scrolling child actually consumed.
 */
package com.quabemex.bbs.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class FABScrollBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {

    private static final String TAG = "FABScrollBehavior";

    /**
     * The (Context, AttributeSet) constructor lets the behavior be declared in layout XML; the
     * no-argument one is for setting it in code.
     */
    public FABScrollBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FABScrollBehavior() {
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton fab, @NonNull View directTargetChild, @NonNull View target, int axes, int nestedScrollType) {
        // We want to return true if the direction we are interested in is vertical
        if(axes == ViewCompat.SCROLL_AXIS_VERTICAL){
            // Axes are compared for equality, so a scroll that reports both axes goes to the
            // superclass instead.
            return true;
        }

        return super.onStartNestedScroll(coordinatorLayout,fab,directTargetChild,target,axes,nestedScrollType);
    }


    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull final FloatingActionButton child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int nestedScrollType) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, nestedScrollType);
        // Child is the FAB and dyConsumed is the amount scrolled, so we are scrolling down if it's greater than 0.


        if (dyConsumed == 0) {
            return;
        }

        // Example: dyConsumed 12 with the button visible hides it; dyConsumed -8 with it invisible
        // shows it; a visible button on an upward scroll is left alone.
        boolean isStatusVisible = child.getVisibility() == View.VISIBLE;

        if (isStatusVisible && (dyConsumed > 0)) {
            child.hide(new FloatingActionButton.OnVisibilityChangedListener(){
                         @Override
                         public void onHidden(FloatingActionButton fab) {
                             super.onHidden(fab);
                             // Marking it INVISIBLE rather than gone keeps it in the
                             // CoordinatorLayout's nested-scroll dispatch, which skips gone
                             // children, so a later upward scroll can still show it.
                             fab.setVisibility(View.INVISIBLE);
                         }
                     });
        }
        if (!isStatusVisible && (dyConsumed < 0)) {
            child.show();
        }
    }

}
