/*
 * Runs the tabbed main screen: a ViewPager fed by MainViewPagerAdapter, linked to a TabLayout with
 * tinted icons, and a floating button whose icon and visibility the presenter controls. Page
 * selection, scroll state and button clicks all go to a MainPresenter. The activity can also show
 * a success dialog and a profile tutorial whose callbacks go back to the presenter.
 */
package com.quabemex.bbs.activity;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.quabemex.bbs.R;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.presenters.MainPresenter;
import com.quabemex.bbs.view.announce.MainViewPagerAdapter;
import com.quabemex.bbs.view.formbuilder.dialogs.ApiResponseDialog;
import com.quabemex.bbs.view.tutorial.ProfileTutorial;

public class MainActivity extends BBSActivity<MainPresenter> {

	public static final String TAG = MainActivity.class.getSimpleName();

	public static final String EXTRA_UPDATE_FEED = "bbs.extra.update.feed.request";
	public static final String EXTRA_LOADED_FEED = "bbs.extra.loaded.feed";

	private FloatingActionButton mFab;
	private ViewPager mViewPager;
	private ProfileTutorial mProfileTutorial;

	@Override
	protected MainPresenter createPresenter() {
		return new MainPresenter();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_main_layout);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		mFab = (FloatingActionButton) findViewById(R.id.fab);

		final MainViewPagerAdapter viewPagerAdapter = new MainViewPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(viewPagerAdapter);
		// Keeps two pages on each side of the current one alive, so nearby tabs are not rebuilt
		// when switching.
		mViewPager.setOffscreenPageLimit(2);
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

		// setupWithViewPager builds the tabs from the adapter, so initTabsImage must run after it
		// for getTabCount to match the pages.
		tabLayout.setupWithViewPager(mViewPager);
		initTabsImage(tabLayout, viewPagerAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				mPresenter.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				mPresenter.onPageScrollStateChanged(state);
			}
		});

		mFab = (FloatingActionButton) findViewById(R.id.fab);
		mFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPresenter.onFabClick();
			}
		});
	}

	/**
	 * Each icon is wrapped before tinting so the tab_icon color list applies per state. A null
	 * drawable is set on its tab without a tint.
	 */
	private void initTabsImage(TabLayout tabLayout, MainViewPagerAdapter viewPagerAdapter) {
		ColorStateList tabColors = ContextCompat.getColorStateList(this, R.color.tab_icon);
		for (int index = 0; index < tabLayout.getTabCount(); index++) {
			TabLayout.Tab tab = tabLayout.getTabAt(index);
			if (tab == null) {
				continue;
			}
			Drawable image = ContextCompat.getDrawable(this, viewPagerAdapter.getPageImageRes(index));
			if (image != null) {
				image = DrawableCompat.wrap(image);
				DrawableCompat.setTintList(image, tabColors);
			}
			tab.setIcon(image);
		}
	}

	/**
	 * The message must be stored in the base class before createDialog builds the dialog. The
	 * dialog has no listener.
	 */
	public void showSuccessDialog(String title, String message) {
		setMessageData(title, message); //Set data in super class
		ApiResponseDialog dialog = createDialog(false, true);
		if (dialog != null) {
			dialog.show(getSupportFragmentManager(), "messagedialog");
		}
	}

	public void showSearchParamsFab() {
		mFab.setImageResource(R.drawable.ic_filter);
		mFab.show();
	}

	public void showNewAnnounceFab() {
		mFab.setImageResource(R.drawable.ic_add);
		mFab.show();
	}

	public void hideFab() {
		mFab.hide();
	}

	/**
	 * Reports the idle scroll state directly, so the presenter acts on the new page without
	 * waiting for the pager's own callbacks.
	 */
	public void showPage(int index) {
		mViewPager.setCurrentItem(index);
		getPresenter().onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
	}

	/**
	 * One tutorial instance is reused across calls, and its listener is replaced on each call.
	 */
	public void showProfileTutorial(){
		QuabemexLogger.getInstance().log(TAG, "showProfileTutorial");
		if(mProfileTutorial == null){
			mProfileTutorial = new ProfileTutorial();
		}
		mProfileTutorial.setListener(new ProfileTutorial.Listener() {
			@Override
			public void finish() {
				getPresenter().onProfileTutorialFinished();
			}

			@Override
			public void onTargetClick(int targetIndex) {
				getPresenter().onProfileTargetClick(targetIndex);
			}
		});
		mProfileTutorial.showTutor(this);
	}
}
