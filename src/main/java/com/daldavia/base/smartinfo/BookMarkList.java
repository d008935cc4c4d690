/*
 * Shows the bookmarked items as a list with alternating row colours and an unread marker, and
 * sends a tap to a detail pager, a web page or a mail chooser. refreshData rebuilds titleList and
 * smartList together, and the adapter reads both by the same position, so they must keep the same
 * length and order. On the first tap of an unread item, its flag is set in both smartList and
 * smartIdlist, a read record is saved, and the main activity count is updated. pauseFlg skips the
 * reload on a resume that follows a pause.
 */
package com.daldavia.base.smartinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.daldavia.base.smartinfo.data.RecommendProfile;
import com.daldavia.base.smartinfo.data.SmartBookMark;
import com.daldavia.base.smartinfo.data.SmartBookMarkDao;
import com.daldavia.base.smartinfo.data.SmartRead;
import com.daldavia.base.smartinfo.data.SmartReadDao;
import com.daldavia.base.smartinfo.data.SmartReadProfile;
import com.daldavia.base.smartinfo.data.SmartRecord;
import com.daldavia.base.ui.ActionBarFragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.daldavia.fw.R;

public class BookMarkList extends SmartInfoBaseListFragment {

	private static final String TAG = "BookMarkList";

	/**
	 * Display strings, one for each entry of smartList at the same index; getCount uses this size
	 * while getView reads flags from smartList.
	 */
	private List<String> titleList = new ArrayList<String>();
	private List<SmartInfoManager.BookReadEntity> smartList = new ArrayList<SmartInfoManager.BookReadEntity>();
	/**
	 * Entity list whose flags are set alongside smartList when an item is opened for the first
	 * time.
	 */
	private List<SmartInfoManager.ReadEntity> smartIdlist;
	/**
	 * Set in onPause so the next onResume keeps the current lists instead of reloading them.
	 */
	private boolean pauseFlg = false;
	private MyAdapter adapter;
	private ListView listView;
	private RecommendDao recommendLogic;
	/**
	 * Row backgrounds chosen by position % 2: row 0 is white, row 1 pale green, row 2 white again.
	 */
	private int[] colors = new int[] { Color.rgb(255, 255, 255),
			Color.rgb(234, 240, 224) };
	private SmartRecord currentSmartInfo;
	private static final int BOOK_TO_SMARTINFO_DETAIL = 0x00;

	public BookMarkList() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");

		// inflate the layout
		View view = inflater.inflate(R.layout.smartinfo_bookmark_list,
				container, false);
		view.findViewById(R.id.pageContainer).setBackgroundColor(Color.WHITE);

		listView = (ListView) view.findViewById(android.R.id.list);
		recommendLogic = new RecommendDao(getActivity());

		// The adapter exists before onResume calls refreshData, which calls notifyDataSetChanged
		// on it.
		adapter = new MyAdapter(getActivity());
		listView.setAdapter(adapter);

		return view;
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume");

		super.onResume();

		// setup action bar
		setupActionBar();

		// refresh data
		if (pauseFlg) {
			pauseFlg = false;
		} else {
			refreshData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		pauseFlg = true;
	}

	private void setupActionBar() {
		// The cast assumes the hosting action bar is a SmartInfoActionBar; its blue defaults are
		// replaced here by a green background, a star icon and no right item.
		SmartInfoActionBar actionBar = (SmartInfoActionBar) getActionBarFragment();
		actionBar
				.getActionBarLayout()
				.setBackgroundResource(
						R.drawable.actionbar_smartinfo_green_background);

		// set left button
		actionBar.setLeftItemType(ActionBarFragment.ITEM_TYPE_IMAGE_BUTTON);
		actionBar.getLeftButtonImage().setBackgroundResource(
				R.drawable.ab_green_left);
		actionBar.getLeftButtonImage().setImageResource(R.drawable.icon_star);

		// set right button
		actionBar.setRightItemType(ActionBarFragment.ITEM_TYPE_NONE);

		// set Title
		actionBar.setTitleText(getString(R.string.smartinfo_bookmark_title),
				1);
	}

	/**
	 * Each title is the title and subtitle joined with no separator, so "A" and "B" give "AB";
	 * titles are added in smartList order so index i matches in both lists.
	 */
	public void refreshData() {
		titleList.clear(); // 标题集合
		smartList.clear();
		new SmartBookMarkDao(getActivity());
		smartList = getBookMarkListDynamic();
		smartIdlist = getNumberingSmartList();
		RecommendDao reDao = new RecommendDao(getActivity());
		RecommendProfile rP = reDao.getAllRecommendInfo();
		for (int i = 0; i < smartList.size(); i++) {
			SmartBookMark bookMark = smartList.get(i).getSmartBook();
			titleList.add(bookMark.getTitle() + bookMark.getSubTitle());
			Log.e("BookMark", (smartList.get(i).getSmartBook().getID())
					+ "    " + rP.getSmartRecordById((smartList.get(i)
							.getSmartBook().getID())).getType() + "  "
					+ smartList.get(i).getFlg());
		}
		adapter.notifyDataSetChanged(); // 告诉外部用户视图数据改变
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// position indexes smartList directly because each adapter row maps to one smartList
		// entry.
		String smartId = smartList.get(position).getSmartBook().getID();
		getRecommendProfile().getRecommends();
		SmartRecord smartInfo = getRecommendProfile().getSmartRecordById(
				smartId);
		this.currentSmartInfo = smartInfo;
		// Flag 0 means unread: the item is marked read in both lists and in storage, and the menu
		// count is refreshed.
		if (smartList.get(position).getFlg() == 0) {
			for (int i = 0; i < smartIdlist.size(); i++) {
				// IDs match ignoring case, and every matching entry is updated, not only the
				// first.
				if (smartId.equalsIgnoreCase(smartIdlist.get(i).getSid())) {
					smartIdlist.get(i).setFlg(1);
				}
			}
			smartList.get(position).setFlg(1);
			doAddRead(smartId, v);
			// 修改菜单栏信息
			((MainActivity) getActivity()).setSmartInfoCount();
		}
		if (smartInfo == null) {
			showMessage(R.string.smartinfo_not_exist);
			return;
		}
		// Records with no description open their link directly; the others open the detail pager.
		if (isNullOrEmpty(smartInfo.getDescript())) {
			doLinkClick(v);
		} else {
			Bundle arguments = new Bundle();
			arguments.putString("SmartInfoID", smartList.get(position)
					.getSmartBook().getID());
			arguments.putString("Flag", "bookmark");
			arguments.putString("Action", "SmartInfoBookMarkFragment");
			SmartInfoDetailPager fragment = new SmartInfoDetailPager();
			fragment.setArguments(arguments);
			// Added to the back stack so Back returns to this list; since onPause sets pauseFlg,
			// the list is not reloaded on return.
			getParentFragment().getChildFragmentManager().beginTransaction()
					.replace(R.id.smartinfo_content_fragment, fragment)
					.addToBackStack(null).commit();
		}
	}

	/**
	 * Uses currentSmartInfo, which onListItemClick sets before calling it; nothing happens when
	 * the link is null or empty.
	 */
	public void doLinkClick(View v) {
		if (currentSmartInfo.getLink() != null
				&& currentSmartInfo.getLink().length() > 0) {

			// Links with this suffix open a mail chooser filled from the record's recipient, title
			// and body fields; other links are reported to the statistics logic and shown in
			// SmartInfoWeb.
			if (currentSmartInfo.getLink().endsWith("@smartinfo.example")) {
				// mail
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("plain/text");
				String[] strEmailReciver = { currentSmartInfo.getMailTo() };
				String emailSubject = currentSmartInfo.getMailTitle();
				String strEmailBody = currentSmartInfo.getOther();
				intent.putExtra(Intent.EXTRA_EMAIL, strEmailReciver);
				intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
				intent.putExtra(Intent.EXTRA_TEXT, strEmailBody);
				startActivity(Intent.createChooser(intent, "set Mail"));
			} else {
				SmartInfoStatisticsLogic.doLinkClicked(getActivity(),
						currentSmartInfo.getID(), "3");
				getParentFragment()
						.getChildFragmentManager()
						.beginTransaction()
						.replace(
								R.id.smartinfo_content_fragment,
								SmartInfoWeb.newInstance(
										currentSmartInfo.getLink(),
										currentSmartInfo.getReferer(),
										"SmartInfoBookMarkFragment", "bookmark"))
						.addToBackStack(null).commit();
			}
		}
	}

	/**
	 * True only for null or ""; a string of spaces returns false.
	 */
	public static boolean isNullOrEmpty(String str) {
		if (str == null || str.length() <= 0)
			return true;
		else
			return false;
	}

	/**
	 * Linear, case-insensitive search of the current smartList; returns the first match or null.
	 */
	public SmartBookMark getSmartElementById(String smartId) {
		for (SmartInfoManager.BookReadEntity listElement : smartList) {
			if (listElement.getSmartBook().getID().equalsIgnoreCase(smartId)) {
				return listElement.getSmartBook();
			}
		}
		return null;
	}

	// 如果未读，点击后添加已读信息
	public void doAddRead(String smartId, View v) {
		SmartReadDao rDao = new SmartReadDao(getActivity());
		SmartReadProfile readPro = rDao.getSmartReadProfile();
		SmartRead readInfo = readPro.getReadInfoById(smartId);
		// A record is added only when none exists for this ID, so repeated taps neither duplicate
		// it nor send the read statistic again.
		if (readInfo == null) {
			// 只有不存在的已读信息才能添加
			SmartReadProfile readProfile = rDao.getSmartReadProfile();
			SmartRead readInfoToAdd = new SmartRead();
			readInfoToAdd.setID(smartId);
			SmartRecord smartRecord = getRecommendProfile()
					.getSmartRecordById(smartId);
			readInfoToAdd.setTitle(smartRecord.getTitleDisplayString());
			readInfoToAdd.setSubTitle(smartRecord.getSubTitleDisplayString());
			readInfoToAdd.setReadMark("1");// 设置已读
			readProfile.addReadInfo(readInfoToAdd);
			rDao.saveSmartReadProfile(readProfile);
			// doRead
			SmartInfoStatisticsLogic.doRead(getActivity(), smartId);
		}
	}

	/**
	 * Caches a row's views in its tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public TextView title;
		public ImageButton readBtn;
	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater; // 视图容器

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return titleList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row's data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and given a holder; a recycled row reuses the holder stored in
			// its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				// 获得每个列的视图
				convertView = mInflater.inflate(R.layout.smartinfo_list_item,
						null);
				holder.title = (TextView) convertView
						.findViewById(R.id.listItem);
				holder.readBtn = (ImageButton) convertView
						.findViewById(R.id.readBtn);

				convertView.setTag(holder);// 绑定viewHolder对象
			} else {
				// 获取绑定的viewHolder对象
				holder = (ViewHolder) convertView.getTag();
			}
			// 给空间赋值
			holder.title.setText(titleList.get(position));// 设置title
			convertView.setBackgroundColor(colors[position % 2]);
			// Flag 1 hides the unread button and any other value shows it; both branches are set
			// because a recycled row keeps its earlier visibility.
			if (smartList.get(position).getFlg() == 1) {
				holder.readBtn.setVisibility(View.INVISIBLE);
			} else {
				holder.readBtn.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

}
