package com.daldavia.base.smartinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.MainActivity;
import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalFragment;
import com.daldavia.base.calendar.CalendarActionBar;
import com.daldavia.base.calendar.CalendarFragment;
import com.daldavia.base.smartinfo.cloud.data.SmartInfoStatisticsLogic;
import com.daldavia.base.smartinfo.data.RecommendProfile;
import com.daldavia.base.smartinfo.data.SmartBookMark;
import com.daldavia.base.smartinfo.data.SmartRead;
import com.daldavia.base.smartinfo.data.SmartReadDao;
import com.daldavia.base.smartinfo.data.SmartReadProfile;
import com.daldavia.base.smartinfo.data.SmartRecord;
import com.daldavia.base.ui.ActionBarFragment;
import com.daldavia.base.ui.MyViewPager;

import java.util.ArrayList;
import java.util.List;

import jp.co.daldavia.fw.R;

/**
 * Pages through SmartInfoDetail fragments, one per id in smartIdList, and records each page shown
 * as read. ARG_FLAG must be set, because mFlag is dereferenced without a null check.
 */
public class SmartInfoDetailPager extends SmartInfoBaseFragment implements MyViewPager.ChangeViewCallback {

	private static final String TAG = "SmartInfoDetailPager";
	private String mAction = "";
	private String mFlag;
	public static final String ARG_ACTION = "Action";
	public static final String ARG_SMARTINFO_ID = "SmartInfoID";
	public static final String ARG_FLAG = "Flag";
	private String smartInfoID = "";
	public MyViewPager mPager;
	private List<SmartRecord> list;
	private List<SmartInfoManager.ReadEntity> allList;
	private List<SmartInfoManager.BookReadEntity> allBookList;
	// Created here because ViewPager.setAdapter already asks the adapter for its count.
	private List<String> smartIdList = new ArrayList<String>();

	private RatingBar mIndicatorRatingBar;

	private int readIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.smartinfo_detail_pager, container,
				false);
		mPager = (MyViewPager) view.findViewById(R.id.smartInfoDetailPager);
		FragmentManager fm = getChildFragmentManager();
		pagerAdapter = new MyFragmentPagerAdapter(fm);
		mPager.setAdapter(pagerAdapter);
		mPager.setChangeViewCallback(this);

		Bundle extras = getArguments();

		BabyCalApplication app = (BabyCalApplication) getActivity()
				.getApplication();
		// An id stored in the application by an image click takes priority over the argument. The
		// flag is cleared so it applies to one opening only.
		if (app.isImgClickFlg()) {
			smartInfoID = app.getSmartInfoId();
			app.setImgClickFlg(false);
		} else {
			smartInfoID = extras.getString(ARG_SMARTINFO_ID);
		}
		mAction = extras.getString(ARG_ACTION);
		mFlag = extras.getString(ARG_FLAG);

		// The list starts empty so the adapter's getCount works before onResume fills it.
		smartIdList = new ArrayList<String>();
		return view;
	}

	/**
	 * Keeps only ids whose record has a non-empty description, then selects the page for
	 * smartInfoID. If that id is not kept, the index stays at 0.
	 */
	private void initSmartInfoList() {
		int index = 0;
		smartIdList.clear();
		if (mFlag.equalsIgnoreCase("SmartInfoList")) {
			allList = getNumberingSmartList();
			for (int i = 0; i < allList.size(); i++) {
				// Expects every numbered sid to exist in the recommend profile, since
				// getSmartElementById returns null otherwise.
				if (isNullOrEmpty(getSmartElementById(allList.get(i).getSid())
						.getDescript()) == false) {
					smartIdList.add(allList.get(i).getSid());
				}
			}
			for (int i = 0; i < smartIdList.size(); i++) {
				if (smartInfoID.equalsIgnoreCase(smartIdList.get(i))) {
					index = i;
					break;
				}
			}
			mPager.setCurrentItem(index);
		} else if (mFlag.equalsIgnoreCase("bookmark")) {
			allList = getNumberingSmartList();
			allBookList = getBookList();
			// The field is given a new list here instead of being cleared. The adapter reads the
			// field, so it sees this list.
			smartIdList = new ArrayList<String>();
			RecommendProfile rp = getRecommendProfile();
			int j = 0;
			for (int i = 0; i < allBookList.size(); i++) {
				SmartBookMark smartBook = allBookList.get(i).getSmartBook();
				// j is the count of bookmarks kept so far, so index is the position this bookmark
				// takes if it is kept. Example: with bookmarks A (no description), B and C, and
				// target C, j is 1 at C and index is 1.
				if (smartInfoID.equalsIgnoreCase(smartBook.getID())) {
					index = j;
				}
				if (rp.getSmartRecordById(smartBook.getID()) != null) {
					if (isNullOrEmpty(rp.getSmartRecordById(
							smartBook.getID()).getDescript()) == false) {
						smartIdList.add(smartBook.getID());
						j++;
					}
				}
			}
			mPager.setCurrentItem(index);
		} else if (mFlag.equalsIgnoreCase("BabyCal")) {
			allList = getNumberingSmartList();
			for (int i = 0; i < allList.size(); i++) {
				if (isNullOrEmpty(getSmartElementById(allList.get(i).getSid())
						.getDescript()) == false) {
					smartIdList.add(allList.get(i).getSid());
				}
			}
			for (int i = 0; i < smartIdList.size(); i++) {
				if (smartInfoID.equalsIgnoreCase(smartIdList.get(i))) {
					index = i;
					break;
				}
			}
			mPager.setCurrentItem(index);
		} else if (mFlag.equalsIgnoreCase("Calendar")) {
			allList = getNumberingSmartList();
			for (int i = 0; i < allList.size(); i++) {
				if (isNullOrEmpty(getSmartElementById(allList.get(i).getSid())
						.getDescript()) == false) {
					smartIdList.add(allList.get(i).getSid());
				}
			}
			for (int i = 0; i < smartIdList.size(); i++) {
				if (smartInfoID.equalsIgnoreCase(smartIdList.get(i))) {
					index = i;
					break;
				}
			}
			mPager.setCurrentItem(index);
		} else {
			allList = getNumberingSmartList();
			for (int i = 0; i < allList.size(); i++) {
				if (isNullOrEmpty(getSmartElementById(allList.get(i).getSid())
						.getDescript()) == false) {
					smartIdList.add(allList.get(i).getSid());
				}
			}
			for (int i = 0; i < smartIdList.size(); i++) {
				if (smartInfoID.equalsIgnoreCase(smartIdList.get(i))) {
					index = i;
					break;
				}
			}
			mPager.setCurrentItem(index);
		}
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();

		initSmartInfoList();
		// Must follow initSmartInfoList so the adapter's count matches the rebuilt list.
		pagerAdapter.notifyDataSetChanged();
		if (getParentFragment() instanceof BabyCalFragment) {
			((BabyCalFragment) getParentFragment()).hideSmartInfoBanner();
		}

		if (getParentFragment() instanceof CalendarFragment) {
			((CalendarFragment) getParentFragment()).hideSmartInfoBanner();
		}

		setupActionBar();
	}

	/**
	 * Case-insensitive linear search of the recommend list. Returns null when no id matches.
	 */
	public SmartRecord getSmartElementById(String smartId) {
		List<SmartRecord> list = getRecommendProfile().getRecommends();
		for (SmartRecord listElement : list) {
			if (listElement.getID().equalsIgnoreCase(smartId)) {
				return listElement;
			}
		}
		return null;
	}

	/**
	 * Only null or zero length counts as empty. A string of spaces does not.
	 */
	public static boolean isNullOrEmpty(String str) {
		boolean emptyFlag = true;
		if (str != null && str.length() > 0)
			emptyFlag = false;
		return emptyFlag;
	}

	/**
	 * mFlag picks the left button style. The BabyCal and Calendar cases cast the action bar, so
	 * they need the matching action bar type.
	 */
	private void setupActionBar() {
		Bundle extras = getArguments();
		ActionBarFragment actionBar = getActionBarFragment();

		if (mFlag.equalsIgnoreCase("SmartInfoList")) {
			actionBar.setLeftItemType(ActionBarFragment.ITEM_TYPE_IMAGE_BUTTON);
			actionBar.getLeftButtonImage().setBackgroundResource(
					R.drawable.ab_blue_left);
			actionBar.getLeftButtonImage().setImageResource(
					R.drawable.ab_smartinfo);
		} else if (mFlag.equalsIgnoreCase("bookmark")) {
			actionBar.setLeftItemType(ActionBarFragment.ITEM_TYPE_IMAGE_BUTTON);
			actionBar.getLeftButtonImage().setBackgroundResource(
					R.drawable.ab_blue_left);
			actionBar.getLeftButtonImage().setImageResource(
					R.drawable.icon_star);
		} else if (mFlag.equalsIgnoreCase("BabyCal")) {
			actionBar.setLeftItemType(ActionBarFragment.ITEM_TYPE_BUTTON_SMALL);
			actionBar.getLeftButtonTextSmall().setBackgroundResource(
					R.drawable.ab_blue_left);
			actionBar.getLeftButtonTextSmall().setText(
					R.string.guidewit_tab_label_app);
			actionBar.getLeftButtonTextSmall().setOnClickListener(
					actionBar.defaultBackAction);
			actionBar
					.getActionBarLayout()
					.setBackgroundResource(
							R.drawable.actionbar_smartinfo_background);
			((BabyCalActionBar) actionBar).setTitleAsSimpleStyle();
		} else if (mFlag.equalsIgnoreCase("Calendar")) {
			actionBar.setLeftItemType(ActionBarFragment.ITEM_TYPE_BUTTON_SMALL);
			actionBar.getLeftButtonTextSmall().setBackgroundResource(
					R.drawable.ab_blue_left);
			actionBar.getLeftButtonTextSmall().setText(
					R.string.guidewit_tab_label_calendar);
			actionBar.getLeftButtonTextSmall().setOnClickListener(
					actionBar.defaultBackAction);
			actionBar
					.getActionBarLayout()
					.setBackgroundResource(
							R.drawable.actionbar_smartinfo_background);
			((CalendarActionBar) actionBar).setTitleAsSimpleStyle();
		} else {
			actionBar.setLeftItemType(ActionBarFragment.ITEM_TYPE_BUTTON_SMALL);
			actionBar.getLeftButtonTextSmall().setText(R.string.back);
			actionBar.getLeftButtonTextSmall().setBackgroundResource(
					R.drawable.ab_blue_left);
			actionBar.getLeftButtonTextSmall().setOnClickListener(
					actionBar.defaultBackAction);
			actionBar
					.getActionBarLayout()
					.setBackgroundResource(
							R.drawable.actionbar_smartinfo_background);
		}

		actionBar.setRightItemType(ActionBarFragment.ITEM_TYPE_NONE);
		actionBar.getRightButtonTextSmall().setBackgroundResource(
				R.drawable.ab_blue_button);
		actionBar.setTitleText(getString(R.string.smartinfo_actionbar_title),
				1);
	}

	public ActionBarFragment getActionBar() {
		return getActionBarFragment();
	}

	@Override
	public void changeView(boolean start, boolean end) {

	}

	/**
	 * getItem builds a new detail fragment each time, carrying the page's id plus the pager's flag
	 * and action. The state adapter may discard pages that are off screen.
	 */
	private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			Log.e("adapter", pos + "");
			Bundle arguments = new Bundle();
			arguments.putString(ARG_SMARTINFO_ID, smartIdList.get(pos));
			arguments.putString(ARG_FLAG, mFlag);
			arguments.putString(ARG_ACTION, mAction);
			SmartInfoDetail detailFragment = new SmartInfoDetail();
			detailFragment.setArguments(arguments);
			return detailFragment;
		}

		@Override
		public int getCount() {
			return smartIdList.size();
		}
	}

	/**
	 * Created on the thread that constructs the fragment, so setSmartInfoCount runs there rather
	 * than on the worker thread.
	 */
	private Handler myHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (getActivity() != null) {
					((MainActivity) getActivity()).setSmartInfoCount();
				}
				myHander.removeCallbacks(myRunnable);
				break;
			}
		}
	};

	private View.OnClickListener goBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ActionBarFragment actionBar = getActionBarFragment();
			actionBar.getLeftButtonText().setTextSize(TypedValue.COMPLEX_UNIT_PX,
					actionBar.getDefaultButtonSize());
			actionBar.getRightButtonText().setTextSize(
					TypedValue.COMPLEX_UNIT_PX, actionBar.getDefaultButtonSize());

			((MainActivity) getActivity()).getCurrentFragment()
					.getChildFragmentManager().popBackStack();
		}
	};

	// Marks the current page as read, then updates the unread count on the UI thread
	Runnable myRunnable = new Runnable() {
		@Override
		public void run() {
			markRead(smartIdList.get(readIndex), allList, allBookList);
		}
	};

	// Runs on a worker thread with the id and lists taken when the thread was started.
	private void markRead(String readId, List<SmartInfoManager.ReadEntity> reads,
			List<SmartInfoManager.BookReadEntity> books) {
		doAddRead(readId);
		for (int i = 0; i < reads.size(); i++) {
			String tempId = reads.get(i).getSid();
			if (tempId.equalsIgnoreCase(readId)) {
				reads.get(i).setFlg(1);
			}
		}

		// allBookList is only loaded in bookmark mode, hence the guard.
		if (mFlag.equalsIgnoreCase("bookmark")) {
			for (int i = 0; i < books.size(); i++) {
				String tempId = books.get(i).getSmartBook().getID();
				if (tempId.equalsIgnoreCase(readId)) {
					books.get(i).setFlg(1);
				}
			}
		}

		// what = 1 is the only case the handler acts on.
		Message msg = myHander.obtainMessage();
		msg.what = 1;
		myHander.sendMessage(msg);
	}

	public MyFragmentPagerAdapter pagerAdapter;

	/**
	 * Called when the visible page changes. smartInfoID is updated so that the next onResume
	 * reselects the same page. Marking the page read happens off the calling thread.
	 */
	@Override
	public void getCurrentPageIndex(int readIndex) {
		this.readIndex = readIndex;
		this.smartInfoID = smartIdList.get(readIndex);
		Log.e("Cur index", readIndex + "");
		final String readId = this.smartInfoID;
		final List<SmartInfoManager.ReadEntity> reads = allList;
		final List<SmartInfoManager.BookReadEntity> books = allBookList;
		new Thread(new Runnable() {
			@Override
			public void run() {
				markRead(readId, reads, books);
			}
		}).start();
	}

	/**
	 * Writes a read record and logs statistics only the first time an id is seen, so repeat views
	 * add nothing. The id must exist in the recommend profile.
	 */
	public void doAddRead(String smartId) {
		SmartReadDao rDao = new SmartReadDao(getActivity());
		SmartRead readInfo = rDao.getSmartReadProfile().getReadInfoById(smartId);
		if (readInfo == null) {
			SmartReadProfile readProfile = rDao.getSmartReadProfile();
			SmartRead readInfoToAdd = new SmartRead();
			readInfoToAdd.setID(smartId);
			SmartRecord smartRecord = getRecommendProfile().getSmartRecordById(smartId);
			readInfoToAdd.setTitle(smartRecord.getTitleDisplayString());
			readInfoToAdd.setSubTitle(smartRecord.getSubTitleDisplayString());
			readInfoToAdd.setReadMark("1");
			readProfile.addReadInfo(readInfoToAdd);
			rDao.saveSmartReadProfile(readProfile);

			SmartInfoStatisticsLogic.doRead(getActivity(), smartId);
		}
	}

}
