/*
 * Hosts up to two product pages in a swipeable pager with a tab strip above them. populateShowcase
 * may run before or after the view exists: it stores the data, and populate builds the pager
 * adapter only once both the data and the view are present, so initView completes a populate that
 * came too early. The inner adapter builds its pages up front, one for store products and one for
 * text message items, each only when its list is non-empty, and sends both kinds of buy request to
 * one Listener. enable and disable, also reached through hideLoading and displayLoading, push one
 * flag to the tabs, the pager and the pages' views.
 */
package com.quabemex.bbs.view.showcase;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabemex.bbs.R;
import com.quabemex.bbs.billing.util.SkuDetails;
import com.quabemex.bbs.controller.api.parser.payment.ShowCaseResponse;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.view.utils.ViewBackwardExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowCaseFragment extends Fragment {
    private static final String TAG = "ShowCaseFragment";
    private static final QuabemexLogger sLogger = QuabemexLogger.getInstance();

    protected ViewGroup mRootView;
    private List<SkuDetails> mProducts;
    private List<ShowCaseResponse.TextMessageShowCaseItem> mMessages;
    private String mDisclaimer;

    /**
     * Set only when populateShowcase received at least one non-null list; populate does nothing
     * while it is false.
     */
    private boolean mDataAvailable = false;
    /**
     * enable and disable return early when the flag already matches, so repeated calls do not
     * re-apply it.
     */
    private boolean mEnabled = true;

    private Listener mListener;

    private CancelableViewPager mViewPager;
    private TabWidget mTabs;
    private Adapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.showcase_fragment_layout, container, false);

        initView();
        return mRootView;
    }

    protected void initView() {
        mViewPager = (CancelableViewPager) mRootView.findViewById(R.id.viewPager);
        mTabs = (TabWidget) mRootView.findViewById(R.id.showcase_tabs_widget);

        populate();
    }

    public void populateShowcase(List<SkuDetails> products, List<ShowCaseResponse.TextMessageShowCaseItem> messages,
                                 String disclaimer, Listener listener) {

        sLogger.log(TAG, "Showcase populate request: " + products + ", " + messages);

        mProducts = products;
        mMessages = messages;
        mDisclaimer = disclaimer;

        mListener = listener;

        // Only two null lists abort. Empty lists still count as data and give an adapter with zero
        // pages. The listener is stored even when the call aborts.
        if(mProducts == null && mMessages == null){
            sLogger.log(TAG, "Totally empty showcase. Abort");
            mDataAvailable = false;
            return;
        }

        mDataAvailable = true;
        populate();
        // Applies the current enabled flag to the tabs, the pager and the new adapter's pages.
        updateEnableState();
    }

    private void populate() {
        // mViewPager stays null until onCreateView has run, so an early call just waits for
        // initView to call populate again.
        if (!mDataAvailable || mViewPager == null) {
            return;
        }

        if (getActivity() == null) {
            sLogger.log(TAG, "Fragment detached from activity");
            return;
        }

        sLogger.log(TAG, "Populate showcase...");
        mAdapter = new Adapter(getActivity(), mProducts, mMessages, mDisclaimer, mListener);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(mPageChangeListener);

        // The tab strip shows only when there are two pages and is hidden with one or none.
        mTabs.setVisibility(mAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
        mTabs.selectPage(0);

        mTabs.setListener(mTabsListener);
    }

    private TabWidget.Listener mTabsListener = new TabWidget.Listener() {
        @Override
        public void onSelect(int index) {
            // While disabled, tab taps are ignored; the pager already refuses swipes through
            // CancelableViewPager.
            if (!mEnabled) {
                return;
            }

            if (mViewPager != null) {
                mViewPager.setCurrentItem(index, true);
            }
        }
    };

    /**
     * Keeps the tab bookmark in step with the pager: it follows the running offset during a drag
     * and snaps to the page once one is selected.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mTabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            mTabs.selectPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Not a View override. It changes the root view's visibility and does nothing before
     * onCreateView.
     */
    public void setVisibility(int visibility) {
        if (mRootView != null) {
            mRootView.setVisibility(visibility);
        }
    }

    public void enable() {
        if (mEnabled) {
            return;
        }

        mEnabled = true;
        updateEnableState();
    }

    public void disable() {
        if (!mEnabled) {
            return;
        }

        mEnabled = false;
        updateEnableState();
    }

    protected void updateEnableState() {
        if (mTabs != null) {
            mTabs.setEnabled(mEnabled);
        }
        if (mViewPager != null) {
            mViewPager.setEnabled(mEnabled);
        }
        if (mAdapter != null) {
            mAdapter.setEnabled(mEnabled);
        }
    }

    public void hideLoading() {
        enable();
    }
    public void displayLoading() {
        disable();
    }

    /**
     * Builds every page in its constructor and keeps them in mViewsMap by page index, so
     * instantiateItem hands back the same prebuilt views instead of creating them.
     */
    private static class Adapter extends PagerAdapter {
        private List<SkuDetails> mPlayItems;
        private List<ShowCaseResponse.TextMessageShowCaseItem> mMessageItems;
        private Map<Integer, ViewGroup> mViewsMap;
        private String mDisclaimer;

        private Listener mListener;
        private int mCount;

        public Adapter(Context context, List<SkuDetails> playItems, List<ShowCaseResponse.TextMessageShowCaseItem> messageItems,
                       String disclaimer, Listener listener) {

            sLogger.log(TAG, "Build page adapter");

            mPlayItems = playItems;
            mListener = listener;
            mMessageItems = messageItems;
            mDisclaimer = disclaimer;

            mCount = 0;
            mViewsMap = new HashMap<>();
            if (mPlayItems != null && mPlayItems.size() > 0) {
                GooglePlayShowcase googlePlayShowcase = new GooglePlayShowcase(context);
                googlePlayShowcase.showProducts(playItems, mDisclaimer);
                googlePlayShowcase.setListener(mPlayListener);
                // Keys follow mCount, so indexes run from 0 with no gap whichever pages exist. For
                // example, with only messages the message page gets key 0 and mCount ends at 1.
                mViewsMap.put(mCount, googlePlayShowcase);
                mCount++;
            }
            if (mMessageItems != null && mMessageItems.size() > 0) {
                TextMessageShowCase textMessageShowCase = new TextMessageShowCase(context);
                textMessageShowCase.showProducts(mMessageItems, mDisclaimer);
                textMessageShowCase.setListener(mTextListener);
                mViewsMap.put(mCount, textMessageShowCase);
                mCount++;
            }
            sLogger.log(TAG, "Pages count: " + mCount);
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so a view matches
            // only its own key.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            sLogger.log(TAG, "Instantiate item for #"+position+"; view: "+mViewsMap.get(position));
            View view = mViewsMap.get(position);
            container.addView(view, 0);
            return view;
        }

        private TextMessageShowCase.ShowcaseListener mTextListener = new TextMessageShowCase.ShowcaseListener() {
            @Override
            public void onBuyRequest(ShowCaseResponse.TextMessageShowCaseItem message) {
                // The outer listener may be null, because populateShowcase stores whatever it is
                // given, so both relays check it first.
                if (mListener != null) {
                    mListener.onBuyRequest(message);
                }
            }
        };

        private GooglePlayShowcase.ShowcaseListener mPlayListener = new GooglePlayShowcase.ShowcaseListener() {
            @Override
            public void onBuyRequest(SkuDetails playItem) {
                if (mListener != null) {
                    mListener.onBuyRequest(playItem);
                }
            }
        };

        /**
         * Passes the flag to every prebuilt page through ViewBackwardExecutor's
         * setIterativEnabled.
         */
        public void setEnabled(boolean enabled) {
            for (Map.Entry<Integer, ViewGroup> integerViewGroupEntry : mViewsMap.entrySet()) {
                ViewGroup viewGroup = integerViewGroupEntry.getValue();
                ViewBackwardExecutor.getsInstance().setIterativEnabled(viewGroup, enabled);
            }
        }
    }

    /**
     * Two overloads, one per page type, so the host can tell a store purchase from a text message
     * purchase.
     */
    public interface Listener {
        public void onBuyRequest(SkuDetails playItem);
        public void onBuyRequest(ShowCaseResponse.TextMessageShowCaseItem messageItem);
    }
}
