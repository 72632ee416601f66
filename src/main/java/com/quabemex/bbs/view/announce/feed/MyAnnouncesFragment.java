/*
 * Shows the user's own announces in one RecyclerView with pull-to-refresh and a floating action
 * button, forwarding taps, swipes and retries to a MyAnnouncesPresenter. Unlike the search feed it
 * has no scroll listener and no paging: each displayAnnounces call replaces the whole list and
 * switches to the feed state. Four ViewState values decide which of the loading, content and
 * no-results views is shown, and onNoResultClick reads the current state to choose between a
 * no-result request and a data reload. Date headers are turned off on the adapter, so rows bind
 * without header checks.
 */
package com.quabemex.bbs.view.announce.feed;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabemex.bbs.R;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.announces.Announce;
import com.quabemex.bbs.presenters.MyAnnouncesPresenter;
import com.quabemex.bbs.view.BBSFragment;
import com.quabemex.bbs.view.formbuilder.dialogs.ApiResponseDialog;

import java.util.List;

/**
 * fragment for the list of the user's own announces
 */
public class MyAnnouncesFragment extends BBSFragment<MyAnnouncesPresenter> implements AnnouncesAdapter.AnnounceAdapterListener {

    private static final String TAG = "MyAnnouncesFragment";

    private RecyclerView mRecyclerView;
    private AnnouncesAdapter mAdapter;

    private LinearLayoutManager mLayoutManager;

    private View mLoadingView;
    private View mContentView;
    private View mNoResultsView;
    private FloatingActionButton mFab;

    private TextView mEmptyFeedText;
    private ImageView mEmptyFeedImage;
    private View mEmptyFeedActionButton;
    /**
     * Set only by the show methods and read by onNoResultClick to choose the retry action.
     */
    private ViewState mState;

    private SwipeRefreshLayout mRefreshLayout;

    @Override
    protected MyAnnouncesPresenter createPresenter() {
        return new MyAnnouncesPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.my_announces_fragment_layout, container, false);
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
        mFab = (FloatingActionButton) view.findViewById(R.id.fab);
        // Each FAB tap goes straight to the presenter; the fragment keeps no state for it.
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onFabClick();
            }
        });

        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.announces_feed_fragment_refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.app_pull_to_refresh_color_scheme_1,
                R.color.app_pull_to_refresh_color_scheme_2, R.color.app_pull_to_refresh_color_scheme_1, R.color.app_pull_to_refresh_color_scheme_2);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestReload();
            }
        });

        // mRecyclerView is set before setAdapter, which attaches the adapter to it.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = (RecyclerView) view.findViewById(R.id.announces_feed_fragment_listview);
        mRecyclerView.setLayoutManager(mLayoutManager);
        setAdapter(new AnnouncesAdapter(getContext()));

        mNoResultsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNoResultClick();
            }
        });
    }

    private void onNoResultClick() {
        // Taps in the LOADING or FEED state are ignored.
        if (mState.equals(ViewState.EMPTY_FEED)) {
            getPresenter().onNoResultRequest();
        } else if (mState.equals(ViewState.EMPTY_FEED_ERROR)) {
            getPresenter().onReloadDataRequest();
        }
    }

    /**
     * Unlike the search feed, this leaves the loading view and mState unchanged.
     */
    public void showErrorDialog() {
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
        // Uses the own-announces empty message and image; the action button stays hidden, while
        // the error state shows it.
        mEmptyFeedText.setText(R.string.message_no_created_announces);
        mEmptyFeedImage.setImageResource(R.drawable.empty_profile_list_ic);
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

    public void setAdapter(AnnouncesAdapter adapter) {
        mAdapter = adapter;
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setListener(this);
        // With headers off, onBindViewHolder never calls isDateHeaderVisible, so vip flags and
        // date labels decide no headers here.
        mAdapter.setShowHeaders(false);
    }

    @Override
    public void onShowAnnounceDetail(Announce announce) {
        getPresenter().onShowAnnounceDetail(announce);
    }

    //pull-to-refresh
    private void requestReload() {
        QuabemexLogger.getInstance().log(TAG, "Request feed reload");
        // Pull-to-refresh calls onSwipeReloadRequest, a different presenter entry from
        // onReloadDataRequest, which the error retry uses.
        getPresenter().onSwipeReloadRequest();
    }

    public void displayAnnounces(List<Announce> announces) {
        QuabemexLogger.getInstance().log(TAG, "Display announces: count: " + announces.size());
        // There is no append path here: every call drops the old list, stops the refresh spinner
        // and shows the feed.
        displayLoadingAtTop(false);
        mAdapter.addFirstPage(announces);
        showFeed();
    }

    public void displayLoadingAtTop(boolean displayLoading) {
        mRefreshLayout.setRefreshing(displayLoading);
    }

    public void hideLoaders() {
        // Clears the adapter's trailing loader row, if shown, and the refresh spinner.
        mAdapter.hideLoader();
        displayLoadingAtTop(false);
    }

    private enum ViewState {
        EMPTY_FEED, EMPTY_FEED_ERROR, FEED, LOADING
    }
}
