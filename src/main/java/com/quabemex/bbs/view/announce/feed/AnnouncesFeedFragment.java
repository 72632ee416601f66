/*
 * Shows search-result announces in a RecyclerView with pull-to-refresh and endless paging. It
 * passes user actions to a SearchFeedPresenter and offers public methods that the presenter calls
 * back with results. The screen is in one of four ViewState values: each show method sets mState
 * and toggles the loading, content and no-results views, and onNoResultClick reads mState to pick
 * the retry action. A scroll listener tracks the last visible row and asks for the next page when
 * fewer than three rows remain, unless setMorePagesAvailable(false) has stopped paging. Pages
 * arrive through displayAnnounces, which either replaces the list or appends to it.
 */
package com.quabemex.bbs.view.announce.feed;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabemex.bbs.R;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.announces.Announce;
import com.quabemex.bbs.presenters.SearchFeedPresenter;
import com.quabemex.bbs.view.BBSFragment;
import com.quabemex.bbs.view.formbuilder.dialogs.ApiResponseDialog;

import java.util.List;

/**
 * fragment for announce list that is a part of search results view
 */
public class AnnouncesFeedFragment extends BBSFragment<SearchFeedPresenter> implements AnnouncesAdapter.AnnounceAdapterListener {

    private static final String TAG = "AnnouncesFeedFragment";
    private static final int LOAD_WHEN_ITEMS_LESS_THAN = 3; //start loading new page when less than this items left to load

    private RecyclerView mRecyclerView;
    private AnnouncesAdapter mAdapter;

    private LinearLayoutManager mLayoutManager;
    /**
     * Last visible adapter position seen by the scroll listener; it starts at -1, so the first
     * real position counts as a change.
     */
    private int mLastVisible = -1;
    /**
     * Cleared by setMorePagesAvailable(false); requestNextPageLoad checks it.
     */
    private boolean mMorePagesAvailable = true;

    private View mLoadingView;
    private View mContentView;
    private View mNoResultsView;

    private TextView mEmptyFeedText;
    private ImageView mEmptyFeedImage;
    private View mEmptyFeedActionButton;
    /**
     * Set only by the show methods, so it is null until one of them runs.
     */
    private ViewState mState;

    private SwipeRefreshLayout mRefreshLayout;

    @Override
    protected SearchFeedPresenter createPresenter() {
        return new SearchFeedPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.announces_feed_fragment_layout, container, false);
        initView(view);
        return view;
    }

    private void initView(ViewGroup view) {
        mLoadingView = view.findViewById(R.id.feed_loading_view);
        mContentView = view.findViewById(R.id.feed_content);
        mNoResultsView = view.findViewById(R.id.feed_no_results);
        mEmptyFeedText = (TextView) view.findViewById(R.id.empty_feed_text);
        mEmptyFeedImage = (ImageView) view.findViewById(R.id.empty_feed_image);
        mEmptyFeedActionButton = view.findViewById(R.id.empty_feed_action_button);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.announces_feed_fragment_refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.app_pull_to_refresh_color_scheme_1,
                R.color.app_pull_to_refresh_color_scheme_2, R.color.app_pull_to_refresh_color_scheme_1, R.color.app_pull_to_refresh_color_scheme_2);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestReload();
            }
        });

        // mRecyclerView must be assigned before setAdapter, which installs the adapter on it.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = (RecyclerView) view.findViewById(R.id.announces_feed_fragment_listview);
        mRecyclerView.setLayoutManager(mLayoutManager);
        setAdapter(new AnnouncesAdapter(getContext()));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                onUpdateScrollPosition();
            }
        });

        mNoResultsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNoResultClick();
            }
        });
    }

    private void onNoResultClick() {
        // Only the two empty states react; a tap in LOADING or FEED does nothing.
        if (mState.equals(ViewState.EMPTY_FEED)) {
            getPresenter().onNoResultRequest();
        } else if (mState.equals(ViewState.EMPTY_FEED_ERROR)) {
            getPresenter().onReloadData();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Tapping the title or home button scrolls the list back to the top and consumes the
        // event.
        if (itemId == android.R.id.title
                || itemId == android.R.id.home) {
            scrollToPosition(0);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void showErrorDialog() {
        // Hides the loading view but leaves mState and the other views as they were.
        mLoadingView.setVisibility(View.GONE);
        final Bundle args = new Bundle();
        args.putBoolean(ApiResponseDialog.ARGS_AUTO_CLOSE, true);
        args.putBoolean(ApiResponseDialog.ARGS_IS_ERROR_CASE, true);
        final ApiResponseDialog dialog = ApiResponseDialog.newInstance(args);
        dialog.show(getActivity().getSupportFragmentManager(), ApiResponseDialog.DEF_TAG);
    }

    public void showLoading() {
        mState = ViewState.LOADING;
        mLoadingView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);
        mNoResultsView.setVisibility(View.GONE);
    }

    public void showFeed() {
        mState = ViewState.FEED;
        mLoadingView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
        mNoResultsView.setVisibility(View.GONE);
    }

    public void showEmptyFeed() {
        mState = ViewState.EMPTY_FEED;
        mLoadingView.setVisibility(View.GONE);
        mContentView.setVisibility(View.GONE);
        mEmptyFeedText.setText(R.string.message_no_results_for_search_params);
        mEmptyFeedImage.setImageResource(R.drawable.empty_search_list_ic);
        mEmptyFeedActionButton.setVisibility(View.GONE);
        mNoResultsView.setVisibility(View.VISIBLE);
    }

    public void showEmptyFeedError() {
        mState = ViewState.EMPTY_FEED_ERROR;
        mLoadingView.setVisibility(View.GONE);
        mContentView.setVisibility(View.GONE);
        mEmptyFeedText.setText(R.string.unknown_error_message_common);
        mEmptyFeedImage.setImageResource(R.drawable.message_connection_ic);
        mEmptyFeedActionButton.setVisibility(View.VISIBLE);
        mNoResultsView.setVisibility(View.VISIBLE);
    }

    private void onUpdateScrollPosition() {
        final int lastVisible = mLayoutManager.findLastVisibleItemPosition();
        // Scroll events that leave the last visible position unchanged are ignored, so one
        // position does not trigger several page requests.
        if (lastVisible != mLastVisible) {
            mLastVisible = lastVisible;
            onLastVisibleUpdated(lastVisible);
        }
    }

    private void onLastVisibleUpdated(int itemPosition) {
        // The count includes the loader row when it is shown. For example, 19 announces plus the
        // loader give 20, and a last visible position of 18 leaves 2, which is below 3, so a page
        // is requested. A position of -1 means no row is laid out.
        final int itemsLeft = mAdapter.getItemCount() - itemPosition;
        if (itemPosition != -1 && itemsLeft < LOAD_WHEN_ITEMS_LESS_THAN) {
            requestNextPageLoad();
        }
    }

    public void setAdapter(AnnouncesAdapter adapter) {
        mAdapter = adapter;
        // Registering this fragment as listener sends row clicks to onShowAnnounceDetail.
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setListener(this);
    }

    @Override
    public void onShowAnnounceDetail(Announce announce) {
        getPresenter().onAnnounceDetail(announce);
    }

    //pull-to-refresh
    private void requestReload() {
        QuabemexLogger.getInstance().log(TAG, "Request feed reload");
        getPresenter().onReloadRequest();
    }

    private void requestNextPageLoad() {
        if (!mMorePagesAvailable) return;

        // The logged offset counts announces only, not the loader row.
        QuabemexLogger.getInstance().log(TAG, "Request next page load with offset: " + mAdapter.getCount());
        getPresenter().loadNextPage();
    }

    public void showNextPageLoader() {
        mAdapter.showLoader();
    }

    public void markVip(String id) {
        mAdapter.markVip(id);
    }

    public void markRead(String id) {
        mAdapter.markRead(id);
    }

    public void markAnswered(String id) {
        mAdapter.markAnswered(id);
    }

    public void displayAnnounces(List<Announce> announces, boolean appendToPageEnd) {
        QuabemexLogger.getInstance().log(TAG, "Display announces: count: " + announces.size() + ", append: " + appendToPageEnd);
        // An appended page keeps the current view state and loader; a first page also stops the
        // refresh spinner and switches to FEED.
        if (appendToPageEnd) {
            mAdapter.appendPage(announces);
        } else {
            displayLoadingAtTop(false);
            mAdapter.addFirstPage(announces);
            showFeed();
        }
    }

    public void setMorePagesAvailable(boolean morePagesAvailable) {
        mMorePagesAvailable = morePagesAvailable;

        // Passing true does not show the loader again; showNextPageLoader does that.
        if (!mMorePagesAvailable) {
            mAdapter.hideLoader();
        }
    }

    public void scrollToPosition(int pos) {
        // Guards calls made before onCreateView has built the list.
        if (mRecyclerView == null || mAdapter == null) return;

        mRecyclerView.smoothScrollToPosition(pos);
    }

    public void displayLoadingAtTop(boolean displayLoading) {
        mRefreshLayout.setRefreshing(displayLoading);
    }

    public void hideAnnounce(List<String> declineIds) {
        mAdapter.removeByIds(declineIds);
    }

    public void hideLoaders() {
        // Clears both the bottom loader row and the top refresh spinner.
        mAdapter.hideLoader();
        displayLoadingAtTop(false);
    }

    private enum ViewState {
        EMPTY_FEED, EMPTY_FEED_ERROR, FEED, LOADING
    }
}
