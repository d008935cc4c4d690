/*
 * Bottom tab bar with four tabs whose selection is tracked as an index into a list of tab layouts.
 * onCreateView builds that list in the order of the state constants, so each constant is also a
 * list index. Every tab, its button and its label share one click handler, which first tells
 * MainActivity the old and new states and then moves the highlight. setTabBarState can also be
 * called from outside to move the highlight without notifying the activity, and onLanguageChanged
 * rereads the four labels from resources.
 */
package com.daldavia.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavia.apps.babycal.MainActivity;

import java.util.ArrayList;
import java.util.List;

import jp.co.daldavia.fw.R;

/**
 * 画面下部のタブバー
 *
 */
public class TabBarFragment extends Fragment {
	/**
	 * These values index mTabs, so they must stay 0 to 3 and match the add order in onCreateView.
	 */
	public static final int BABYCAL_STATE = 0;
	public static final int CALENDAR_STATE = 1;
	public static final int SMARTINFO_STATE = 2;
	public static final int SETTINGS_STATE = 3;
	private static final String TAG = "TabBarFragment";
	private LinearLayout mBabyCalTab;
	private LinearLayout mCalendarTab;
	private LinearLayout mSmartInfoTab;
	private LinearLayout mSettingsTab;
	private List<LinearLayout> mTabs;
	/**
	 * Index into mTabs of the tab currently shown as selected.
	 */
	private int mTabState;
	private TextView mSmartInfoCountView;
	public TabBarFragment() {
		Log.v(TAG, "constructor");
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		// onCreateView resets this again, so every newly built view starts on the first tab.
		mTabState = BABYCAL_STATE;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.tabbar_fragment, container, false);		//タブと選択部分
		mBabyCalTab = (LinearLayout) view.findViewById(R.id.babycal_tab);
		mCalendarTab = (LinearLayout) view.findViewById(R.id.calendar_tab);
		mSmartInfoTab = (LinearLayout) view.findViewById(R.id.smartinfo_tab);
		mSettingsTab = (LinearLayout) view.findViewById(R.id.settings_tab);
		mSmartInfoCountView = (TextView) view.findViewById(R.id.smartinfo_message_count);

		// タブ切り替え時必要な処理を実装
		mTabs = new ArrayList<LinearLayout>();
		mTabs.add(mBabyCalTab);
		mTabs.add(mCalendarTab);
		mTabs.add(mSmartInfoTab);
		mTabs.add(mSettingsTab);

		mTabState = BABYCAL_STATE;
		// Only the first tab is marked selected when the view is built.
		mTabs.get(mTabState).setSelected(true);

		View.OnClickListener babyCalClicked = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity is told before the highlight moves, so mTabState still holds the
				// previous tab as oldState; clicking the current tab notifies with equal old and
				// new values.
				selectTab(mTabState, BABYCAL_STATE);
				setTabBarState(BABYCAL_STATE);
			}
		};
		View.OnClickListener calendarClicked = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(mTabState, CALENDAR_STATE);
				setTabBarState(CALENDAR_STATE);
			}
		};
		View.OnClickListener smartInfoClicked = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(mTabState, SMARTINFO_STATE);
				setTabBarState(SMARTINFO_STATE);
			}
		};
		View.OnClickListener settingsClicked = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(mTabState, SETTINGS_STATE);
				setTabBarState(SETTINGS_STATE);
			}
		};
		mBabyCalTab.setOnClickListener(babyCalClicked);
		// The button and label get the same listener, which makes them clickable, so a touch on
		// them switches tabs just like a touch on the tab layout.
		view.findViewById(R.id.babycal_tab_button).setOnClickListener(babyCalClicked);
		view.findViewById(R.id.babycal_tab_text).setOnClickListener(babyCalClicked);
		mCalendarTab.setOnClickListener(calendarClicked);
		view.findViewById(R.id.calendar_tab_button).setOnClickListener(calendarClicked);
		view.findViewById(R.id.calendar_tab_text).setOnClickListener(calendarClicked);
		mSmartInfoTab.setOnClickListener(smartInfoClicked);
		view.findViewById(R.id.smartinfo_tab_button).setOnClickListener(smartInfoClicked);
		view.findViewById(R.id.smartinfo_tab_text).setOnClickListener(smartInfoClicked);
		mSettingsTab.setOnClickListener(settingsClicked);
		view.findViewById(R.id.settings_tab_button).setOnClickListener(settingsClicked);
		view.findViewById(R.id.settings_tab_text).setOnClickListener(settingsClicked);
		return view;
	}

	public int getTabBarState(){
		return mTabState;
	}

	/**
	 * 各画面に対応した選択を記述
	 * @param state
	 */
	public void setTabBarState(int state){
		// Repeating the current state changes nothing; otherwise, going from 0 to 2, tab 0 is
		// deselected, tab 2 selected and mTabState becomes 2. A value outside 0 to 3 makes
		// mTabs.get throw IndexOutOfBoundsException.
		if (mTabState != state) {
			mTabs.get(mTabState).setSelected(false);
			mTabs.get(state).setSelected(true);
			mTabState = state;
		}
	}

	public TextView getmSmartInfoCountView() {
		return mSmartInfoCountView;
	}


	/**
	 * Only swaps the reference returned by getmSmartInfoCountView; the inflated layout is left as
	 * it is.
	 */
	public void setmSmartInfoCountView(TextView mSmartInfoCountView) {
		this.mSmartInfoCountView = mSmartInfoCountView;
	}
	/**
	 * The cast requires the host activity to be MainActivity; any other host throws
	 * ClassCastException.
	 */
	private void selectTab(int oldState, int newState) {
		((MainActivity)getActivity()).notifyTabSelected(oldState, newState);
	}

	/**
	 * 言語設定の変更時にタブ部分のテキストを変更する
	 */
	public void onLanguageChanged() {
		// Each label is found inside its tab layout and given the string for the current
		// configuration, so onCreateView must already have run.
		Context context = getActivity();

		TextView babycal_tab_text = (TextView) mBabyCalTab.findViewById(R.id.babycal_tab_text);
		babycal_tab_text.setText(context.getResources().getString(R.string.guidewit_tab_label_app));

		TextView calendar_tab_text = (TextView) mCalendarTab.findViewById(R.id.calendar_tab_text);
		calendar_tab_text.setText(context.getResources().getString(R.string.guidewit_tab_label_calendar));

		TextView smartinfo_tab_text = (TextView) mSmartInfoTab.findViewById(R.id.smartinfo_tab_text);
		smartinfo_tab_text.setText(context.getResources().getString(R.string.guidewit_tab_label_smartinfo));

		TextView settings_tab_text = (TextView) mSettingsTab.findViewById(R.id.settings_tab_text);
		settings_tab_text.setText(context.getResources().getString(R.string.guidewit_tab_label_settings));

	}


}
