/*
 * A paged list fragment that shows smart-info titles in batches of datasize rows and adds the next
 * batch each time the footer button is pressed. refreshData rebuilds the first batch from the
 * numbered id list and the recommend profile, and loadMoreData appends the next one; both report
 * only the ids they added to statistics. MyAdapter reads list and smartIdlist at the same
 * position, so titles must be added in smartIdlist order. A row tap marks the entry read, saves
 * the read on a worker thread whose handler message updates the count in MainActivity, and then
 * opens a detail pager, a web page or a mail chooser.
 */
package com.daldavia.base.smartinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavia.apps.babycal.MainActivity;
import com.daldavia.base.smartinfo.cloud.data.SmartInfoStatisticsLogic;
import com.daldavia.base.smartinfo.data.RecommendDao;
import com.daldavia.base.smartinfo.data.SmartRead;
import com.daldavia.base.smartinfo.data.SmartReadDao;
import com.daldavia.base.smartinfo.data.SmartReadProfile;
import com.daldavia.base.smartinfo.data.SmartRecord;
import com.daldavia.base.ui.ActionBarFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.daldavia.fw.R;

public class SmartInfoList extends SmartInfoBaseListFragment {

	private static final String TAG = "SmartInfoList";
	private ListView listView;
	/**
	 * Display titles, one per shown row, in the same order as smartIdlist.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * Holds only the ids added by the latest refresh or load-more, which is what statistics
	 * receives.
	 */
	private List<String> displayedList = new ArrayList<String>();
	/**
	 * Set in onPause and never cleared here, so after the first pause onResume keeps the rows
	 * already shown instead of rebuilding them.
	 */
	private boolean pauseFlg = false;
	private MyAdapter adapter;
	private static final int BACK_BOOKMARK = 0;
	private static final int SMARTINFOLIST_TO_SMARTINFO_DETAIL = 1;
	private List<SmartInfoManager.ReadEntity> smartIdlist;
	private List<SmartRecord> recommendList = new ArrayList<SmartRecord>();
	private RecommendDao recommendLogic;
	private int datasize = 20;
	/**
	 * Saved by onListItemClick so that doLinkClick can find the tapped entry.
	 */
	private int clickPosition;
	private String readIndex;
	private TextView loadMoreButton;
	private View loadMoreView;
	/**
	 * Row backgrounds alternate by position % 2: even rows are white and odd rows are light blue.
	 */
	private int[] colors = { Color.rgb(255, 255, 255), Color.rgb(220, 230, 242) };
	/**
	 * Kept across view recreation so onCreateView can restore the footer's visibility from the
	 * last refresh or load-more.
	 */
	private boolean endFlg = false;

	/**
	 * Create a new instance.
	 */
	public SmartInfoList() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.smartinfo_list, container, false);
		view.findViewById(R.id.pageContainer).setBackgroundColor(Color.WHITE);

		// Load more
		loadMoreView = inflater.inflate(R.layout.smartinfo_list_loadmore, null);
		loadMoreButton = (TextView) loadMoreView.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// loadMoreData only appends to list, so the adapter must be notified before
				// getCount reports the new rows.
				loadMoreData();
				// refresh the list
				adapter.notifyDataSetChanged();
			}
		});

		recommendLogic = new RecommendDao(getActivity());
		// Set listview adapter
		listView = (ListView) view.findViewById(android.R.id.list);
		// The footer sits after every data row, so row positions still index list and smartIdlist
		// directly.
		listView.addFooterView(loadMoreView);
		if (endFlg) {
			loadMoreView.setVisibility(View.INVISIBLE);
		} else {
			loadMoreView.setVisibility(View.VISIBLE);
		}
		adapter = new MyAdapter(getActivity());
		listView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();

		setupActionBar();

		// Only the first resume after creation reaches refreshData; later resumes find pauseFlg
		// already true.
		if (pauseFlg) {
			pauseFlg = true;
		} else {
			refreshData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		pauseFlg = true;
	}

	/**
	 * The batch size is chosen by the size of recommendList, but rows come from smartIdlist: with
	 * 25 recommends and datasize 20, ids 0 to 19 are shown and the footer stays visible, so
	 * smartIdlist must then hold at least 20 entries. Otherwise every id is shown and the footer
	 * is hidden. It needs adapter and loadMoreView from onCreateView.
	 */
	public void refreshData() {
		Log.v(TAG, "refresh");
		list.clear();
		displayedList.clear();
		smartIdlist = this.getNumberingSmartList();

		recommendList = this.getRecommendProfile().getRecommends();
		Log.v(TAG, "datasaize" + datasize);
		Log.v(TAG, "recommendList" + recommendList.size());
		if (recommendList.size() > datasize) {
			for (int i = 0; i < datasize; i++) {
				list.add(getSmartTitleById(smartIdlist.get(i).getSid()));
				displayedList.add(smartIdlist.get(i).getSid());
			}
			endFlg = false;
			loadMoreView.setVisibility(View.VISIBLE);
		} else {
			for (int i = 0; i < smartIdlist.size(); i++) {
				list.add(getSmartTitleById(smartIdlist.get(i).getSid()));
				displayedList.add(smartIdlist.get(i).getSid());
			}
			endFlg = true;
			loadMoreView.setVisibility(View.INVISIBLE);
		}
		SmartInfoStatisticsLogic.doListDisplayed(getActivity(), displayedList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * setup action bar
	 */
	private void setupActionBar() {
		// The cast requires the base fragment's action bar to be a SmartInfoActionBar.
		SmartInfoActionBar actionBar = (SmartInfoActionBar) getActionBarFragment();
		actionBar.setLeftItemType(ActionBarFragment.ITEM_TYPE_IMAGE);
		actionBar.getLeftImage().setImageResource(R.drawable.ab_smartinfo);
		this.setActionBarRightAsImageButton(actionBar, R.drawable.icon_star, bookmarkButtonClicked);
		// set title
		actionBar.setTitleText(this.getString(R.string.smartinfo_actionbar_title), 1);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Get the smart id for this list item
		clickPosition = position;
		// position maps straight to smartIdlist because no header rows come before the data rows.
		final String smartId = smartIdlist.get(position).getSid();
		// readIndex is stored before the thread starts. The thread below takes this click's id
		// directly, so a later click cannot change the id it saves.
		readIndex = smartId;
		// Flag 1 makes getView hide this row's read button the next time the row is drawn.
		smartIdlist.get(position).setFlg(1);
		// Thread to AddRead
		new Thread(new Runnable() {
			public void run() {
				doAddRead(smartId);
				myhandler.sendEmptyMessage(1);
			}
		}).start();
		// An entry with no description has no detail page, so the tap goes to its link instead.
		// doLinkClick finds the entry through the clickPosition set above.
		if (isNullOrEmpty(getSmartElementById(smartIdlist.get(position).getSid()).getDescript())) {
			doLinkClick(v);
		} else {
			// Create new detail fragment
			Bundle arguments = new Bundle();
			arguments.putString("SmartInfoID", smartIdlist.get(position).getSid());
			arguments.putString("Flag", "SmartInfoList");
			arguments.putString("Action", "SmartInfoListFragment");
			SmartInfoDetailPager fragment = new SmartInfoDetailPager();
			fragment.setArguments(arguments);

			// Replace fragment on back stack and commit the transaction
			this.getParentFragment().getChildFragmentManager().beginTransaction()
					.replace(R.id.smartinfo_content_fragment, fragment).addToBackStack(null).commit();
		}
	}

	/**
	 * Nothing happens when the entry's link is null or empty. A link with the fixed mail suffix
	 * opens a mail chooser filled from mailTo, mailTitle and other. Any other link is logged as a
	 * click with code "3" and opened in SmartInfoWeb with its referer.
	 */
	public void doLinkClick(View v) {
		if (getSmartElementById(smartIdlist.get(clickPosition).getSid()).getLink() != null
				&& getSmartElementById(smartIdlist.get(clickPosition).getSid()).getLink().length() > 0) {

			if (getSmartElementById(smartIdlist.get(clickPosition).getSid()).getLink().endsWith("@company.example")) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("plain/text");

				String strEmailReciver = getSmartElementById(smartIdlist.get(clickPosition).getSid()).getMailTo();
				String emailSubject = getSmartElementById(smartIdlist.get(clickPosition).getSid()).getMailTitle();
				String strEmailBody = getSmartElementById(smartIdlist.get(clickPosition).getSid()).getOther();
				// EXTRA_EMAIL takes an array of addresses, so the single receiver is wrapped in
				// one.
				String[] strEmailReciver1 = { strEmailReciver };
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, strEmailReciver1);
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
				intent.putExtra(android.content.Intent.EXTRA_TEXT, strEmailBody);
				startActivity(Intent.createChooser(intent, "set Mail"));

			} else {
				SmartInfoStatisticsLogic.doLinkClicked(getActivity(), getSmartElementById(smartIdlist.get(clickPosition)
						.getSid()).getID(), "3");
				// Replace fragment on back stack and commit the transaction
				this.getParentFragment().getChildFragmentManager().beginTransaction()
						.replace(R.id.smartinfo_content_fragment, SmartInfoWeb.newInstance(
								getSmartElementById(smartIdlist.get(clickPosition).getSid()).getLink(),
								getSmartElementById(smartIdlist.get(clickPosition).getSid()).getReferer(),
								"SmartInfoListFragment", "SmartList"))
						.addToBackStack(null).commit();
			}
		}

	}

	/**
	 * Handles message 1 after a read is saved: it asks MainActivity to update its count, so the
	 * hosting activity must be a MainActivity.
	 */
	private Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Log.e("Done", "Done");
				((MainActivity) getActivity()).setSmartInfoCount();
				myhandler.removeCallbacks(myRunnable);
			}
		}
	};

	/**
	 * Reads readIndex only when it runs, so it saves whichever id the latest click stored.
	 */
	Runnable myRunnable = new Runnable() {
		public void run() {
			doAddRead(readIndex);
			Message msg = myhandler.obtainMessage();
			msg.what = 1;
			myhandler.sendMessage(msg);
		}
	};

	/**
	 * A read is stored only the first time an id is seen, so statistics record one read per id.
	 * The id must exist in the recommend profile, because its record supplies the title and
	 * subtitle.
	 */
	public void doAddRead(String smartId) {
		SmartReadDao rDao = new SmartReadDao(getActivity());
		SmartRead readInfo = rDao.getSmartReadProfile().getReadInfoById(smartId);
		if (readInfo == null) {
			SmartReadProfile readProfile = rDao.getSmartReadProfile();
			SmartRead readInfoToAdd = new SmartRead();
			readInfoToAdd.setID(smartId);
			SmartRecord smartRecord = this.getRecommendProfile().getSmartRecordById(smartId);
			readInfoToAdd.setTitle(smartRecord.getTitleDisplayString());
			readInfoToAdd.setSubTitle(smartRecord.getSubTitleDisplayString());
			readInfoToAdd.setReadMark("1");
			readProfile.addReadInfo(readInfoToAdd);
			rDao.saveSmartReadProfile(readProfile);
			// statistics
			SmartInfoStatisticsLogic.doRead(getActivity(), smartId);
		}
	}

	/**
	 * Only null and "" count as empty; a string of spaces returns false.
	 */
	public static boolean isNullOrEmpty(String str) {

		if (str != null && str.length() > 0) {
			return false;
		} else {
			return true;
		}
	}

	// get smartinfotitle
	public String getSmartTitleById(String smartId) {
		String result = "";
		Iterator<SmartRecord> iter = recommendList.iterator();
		while (iter.hasNext()) {
			SmartRecord listElement = iter.next();
			String subTitle = "";
			if (listElement.getID().equalsIgnoreCase(smartId)) {
				if (!isNullOrEmpty(listElement.getCompanyName()) && listElement.getCompanyName().length() > 0)
					subTitle = "(" + listElement.getCompanyName() + ")";
				result = listElement.getTitle() + subTitle;
				break;
			}
		}
		return result;
	}

	// get smartinfo element
	public SmartRecord getSmartElementById(String smartId) {
		SmartRecord listElement = null;
		Iterator<SmartRecord> iter = recommendList.iterator();
		while (iter.hasNext()) {
			listElement = iter.next();
			if (listElement.getID().equalsIgnoreCase(smartId)) {
				return listElement;
			}
		}
		return null;
	}

	/**
	 * count is the number of rows already shown. With 45 ids and 20 shown, 25 remain: ids 20 to 39
	 * are added and the footer stays. On the next press 5 remain: ids 40 to 44 are added, endFlg
	 * is set and the footer is hidden. With nothing left, an empty batch is still reported.
	 */
	private void loadMoreData() {

		displayedList.clear();
		int count = adapter.getCount();
		int moreCount = smartIdlist.size() - count;
		if (moreCount > 0) {
			if (moreCount > datasize) {
				for (int i = count; i < datasize + count; i++) {
					list.add(getSmartTitleById(smartIdlist.get(i).getSid()));
					displayedList.add(smartIdlist.get(i).getSid());
				}
				endFlg = false;
				loadMoreView.setVisibility(View.VISIBLE);
			} else {
				for (int i = count; i < count + moreCount; i++) {
					list.add(getSmartTitleById(smartIdlist.get(i).getSid()));
					displayedList.add(smartIdlist.get(i).getSid());
				}
				endFlg = true;
				loadMoreView.setVisibility(View.INVISIBLE);
			}
		}
		SmartInfoStatisticsLogic.doListDisplayed(getActivity(), displayedList);
	}

	/**
	 * Move to bookmark page.
	 */
	public void moveToBookMark(View v) {
		pushFragment(R.id.smartinfo_content_fragment, new BookMarkList());
	}

	/**
	 * Draws one row per entry in list; getItem returns the position rather than the title.
	 */
	public class MyAdapter extends BaseAdapter {
		/**
		 * The layout inflater
		 */
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New views cache their child views in a ViewHolder tag, so recycled views skip the
			// findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.smartinfo_list_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.listItem);
				holder.readBtn = (ImageButton) convertView.findViewById(R.id.readBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(list.get(position));
			convertView.setBackgroundColor(colors[position % 2]);
			// Reads the read flag from smartIdlist at the same index as the title, which relies on
			// both lists staying aligned.
			if (smartIdlist.get(position).getFlg() == 1)
				holder.readBtn.setVisibility(View.INVISIBLE);
			else
				holder.readBtn.setVisibility(View.VISIBLE);
			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView title;
		public ImageButton readBtn;
	}

	/**
	 * The star image button on the right of the action bar opens the bookmark list.
	 */
	private View.OnClickListener bookmarkButtonClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			moveToBookMark(v);
		}
	};
}
