/*
 * Base for the settings pages. It inflates the shared page layout, lets the subclass fill in its
 * rows, and routes row clicks to onSettingItemClick. The presenter type is the generic parameter
 * passed on to BBSFragment.
 */
package com.quabemex.bbs.view.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabemex.bbs.R;
import com.quabemex.bbs.presenters.FragmentPresenter;
import com.quabemex.bbs.view.BBSFragment;
import com.quabemex.bbs.view.settings.SettingsList.SettingsListView;

public abstract class SettingsPageFragment<PresenterClass extends FragmentPresenter> extends BBSFragment<PresenterClass> {

    private static final String TAG = "SettingsPageFragment";

    /**
     * Null until onCreateView runs, so subclass display methods need the view to exist first.
     */
    protected SettingsListView mSettingsList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_page_layout, container, false);

        mSettingsList = (SettingsListView) view.findViewById(R.id.settings_list);

        // Must run after mSettingsList is assigned, since subclasses add rows to it. It also runs
        // before the list is laid out, which matters because adding rows does not notify the
        // adapter.
        initSettingsList();

        mSettingsList.setListener(new SettingsListView.Listener() {
            @Override
            public void onItemClick(SettingsListView.SettingsItem item) {
                SettingsPageFragment.this.onSettingItemClick(item);
            }
        });

        return view;
    }

    protected abstract void initSettingsList();
    /**
     * Ignores clicks by default. Pages override it to dispatch by item id.
     */
    protected void onSettingItemClick(SettingsListView.SettingsItem item){}
}
