/*
 * Profile screen that shows the user's latest announce, a button leading to more of their
 * announces, and a fixed list of three settings entries. Taps on the announce, the more-announces
 * button, the error view and the settings items all go straight to the ProfilePresenter. The
 * presenter in turn drives the screen through the public display and show methods. Those methods
 * switch between loading, one announce, empty feed and error by setting the visibility of the
 * announce, the loading view and the error view.
 */
package com.quabemex.bbs.view.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabemex.bbs.R;
import com.quabemex.bbs.model.api.announces.Announce;
import com.quabemex.bbs.presenters.ProfilePresenter;
import com.quabemex.bbs.view.BBSFragment;
import com.quabemex.bbs.view.announce.feed.AnnounceListItemView;
import com.quabemex.bbs.view.settings.SettingsList.SettingsListView;

public class ProfileFragment extends BBSFragment<ProfilePresenter> implements SettingsListView.Listener {

    /**
     * Keys carried by each SettingsItem, so the presenter can tell which entry was tapped in
     * onSettingsItemClick.
     */
    public static final String SETTING_PERSONAL = "personal";
    public static final String SETTING_APPLICATION = "app";
    public static final String SETTING_INFO = "info";

    @SuppressWarnings("unused")
    private static final String TAG = "ProfileFragment";

    private View mLoadingView;
    private TextView mErrorTextView;
    private View mErrorRepeatButton;
    private ViewGroup mErrorView;
    private AnnounceListItemView mAnnounceRenderer;
    private View mMyAnnouncesButton;

    @Override
    protected ProfilePresenter createPresenter() {
        return new ProfilePresenter();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Attach is false because the fragment framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.profile_fragment_layout, container, false);
        mAnnounceRenderer = (AnnounceListItemView) view.findViewById(R.id.last_announce_item);
        mLoadingView = view.findViewById(R.id.feed_loading_view);
        mErrorView = (ViewGroup) view.findViewById(R.id.profile_error_view);
        mErrorTextView = (TextView) view.findViewById(R.id.error_text);
        mErrorRepeatButton = view.findViewById(R.id.repeat_button);
        mMyAnnouncesButton = view.findViewById(R.id.more_announces_button);
        SettingsListView listView = (SettingsListView) view.findViewById(R.id.settings_list);
        listView.addItem(new SettingsListView.SettingsItem(SETTING_PERSONAL
                , getString(R.string.settings_personal)));
        listView.addItem(new SettingsListView.SettingsItem(SETTING_APPLICATION
                , getString(R.string.settings_application)));
        listView.addItem(new SettingsListView.SettingsItem(SETTING_INFO
                , getString(R.string.settings_info)));
        listView.setListener(this);
        // The listener is on the whole error view, so it also fires in the empty-feed state, where
        // the repeat button is hidden.
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onErrorViewClick();
            }
        });
        mMyAnnouncesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMyAnnouncesButtonClick();
            }
        });
        mAnnounceRenderer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAnnounceClick();
            }
        });
        return view;
    }

    private void onAnnounceClick() {
        getPresenter().onAnnounceClick();
    }

    private void onMyAnnouncesButtonClick() {
        getPresenter().onMyAnnouncesButtonClick();
    }

    private void onErrorViewClick() {
        getPresenter().onErrorClick();
    }

    /**
     * Leaves the more-announces button as it was; the presenter controls it separately through
     * showMyAnnouncesButton.
     */
    public void displayAnnounce(Announce announce) {
        mAnnounceRenderer.displayAnnounce(getContext(), announce, false);
        mAnnounceRenderer.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
    }

    /**
     * Also hides the more-announces button, so it stays hidden after loading until
     * showMyAnnouncesButton(true) is called.
     */
    public void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mAnnounceRenderer.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mMyAnnouncesButton.setVisibility(View.GONE);
    }

    /**
     * Reuses the error view with a fixed message and no repeat button.
     */
    public void showEmptyFeed() {
        mAnnounceRenderer.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        mErrorTextView.setText(R.string.message_no_created_announces);
        mErrorRepeatButton.setVisibility(View.GONE);
        mMyAnnouncesButton.setVisibility(View.GONE);
    }

    public void showError() {
        showError(null);
    }

    /**
     * A null or empty message falls back to the generic error text, so showError() and
     * showError("") display the same thing.
     */
    public void showError(String message) {
        if(TextUtils.isEmpty(message)){
            mErrorTextView.setText(R.string.unknown_error_message_common);
        } else {
            mErrorTextView.setText(message);
        }
        mAnnounceRenderer.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mErrorRepeatButton.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.VISIBLE);
        mMyAnnouncesButton.setVisibility(View.GONE);
    }

    public void showMyAnnouncesButton(boolean show) {
        mMyAnnouncesButton.setVisibility(show?View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(SettingsListView.SettingsItem gridItem) {
        // The tapped item carries one of the SETTING_ keys added in onCreateView.
        getPresenter().onSettingsItemClick(gridItem);
    }

}
