/*
 * Supplies the pages of a view pager, an announces feed and a profile, along with an icon for each
 * tab. getItem and getPageImageRes switch on the same position constants and both throw for any
 * other position, while getCount returns the fixed page count, so the three must change together
 * when a page is added or removed.
 */
package com.quabemex.bbs.view.announce;

import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quabemex.bbs.R;
import com.quabemex.bbs.view.announce.feed.AnnouncesFeedFragment;
import com.quabemex.bbs.view.profile.ProfileFragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Pager adapter for the feed and profile tabs.
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {
    public static final int PAGE_SEARCH_FEED = 0;
    public static final int PAGE_PROFILE = 1;
    public static final int PAGES_COUNT = 2;

    /**
     * Source-only annotation that lets lint flag int positions other than these constants; it has
     * no effect at run time.
     */
    @IntDef({PAGE_SEARCH_FEED, PAGE_PROFILE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Pages{}

    public MainViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(@Pages int position) {
        switch (position) {
            case PAGE_SEARCH_FEED:
                // A new fragment each call; FragmentPagerAdapter asks for one only when it holds
                // no fragment for that position yet.
                return new AnnouncesFeedFragment();

            case PAGE_PROFILE:
                return new ProfileFragment();

            default:
                throw new RuntimeException("Invalid tab position: " + position);
        }
    }

    @DrawableRes
    public int getPageImageRes(@Pages int position) {
        switch (position) {
            case PAGE_SEARCH_FEED:
                return R.drawable.ic_tab_feed;

            case PAGE_PROFILE:
                return R.drawable.ic_tab_profile;

            default:
                throw new RuntimeException("Invalid tab position: " + position);
        }
    }

    @Override
    public int getCount() {
        return PAGES_COUNT;
    }
}
