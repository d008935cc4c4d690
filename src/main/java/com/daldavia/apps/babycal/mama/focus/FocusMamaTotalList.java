/*
 * Shows a list of totals in which a row with a name is a header labelled with a sum, and a row
 * without a name shows a date. newInstance stores a serializable maker in the arguments.
 * onCreateView reads it back before the adapter is attached, and the adapter answers every count
 * and row from the maker's list. Each row's figure is the count plus a count label, followed by a
 * quantity and unit when a quantity is present.
 */
package com.daldavia.apps.babycal.mama.focus;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.daldavia.fw.R;

public class FocusMamaTotalList extends ListFragment {

	private static final String TAG = "MamaFocusTotalList";
	/**
	 * newInstance stores the maker under this key and onCreateView reads it back.
	 */
	private static final String FOCUSLIST_KEY = "focuslist_key";
	private ListView mListView;

	private MyFocus1Adapter adapter;
	private MindMamaTotalListMaker mMindTotalListMaker;

	public static FocusMamaTotalList newInstance(MindMamaTotalListMaker data) {
		FocusMamaTotalList frag = new FocusMamaTotalList();

		Bundle bundle = new Bundle();
		bundle.putSerializable(FOCUSLIST_KEY, data);
		frag.setArguments(bundle);

		return frag;
	}

	public FocusMamaTotalList() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		// This must be set before setupViews, because every adapter method dereferences
		// mMindTotalListMaker.
		mMindTotalListMaker = (MindMamaTotalListMaker) getArguments()
				.getSerializable(FOCUSLIST_KEY);
		Log.v(TAG, "onCreateView" + mMindTotalListMaker);

		View v = inflater.inflate(R.layout.babycal_focus_total_list, container,
				false);
		setupViews(v);
		return v;
	}

	private void setupViews(View v) {
		mListView = (ListView) v.findViewById(android.R.id.list);
		adapter = new MyFocus1Adapter(getActivity());
		mListView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
		setupData();
	}

	private void setupData() {
	}

	///////////////////////////////////////////////
	// Adapter
	///////////////////////////////////////////////
	public class MyFocus1Adapter extends BaseAdapter {
		private LayoutInflater mInflater;
		List<String> list = new ArrayList<String>();

		public MyFocus1Adapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mMindTotalListMaker.getMindMamaTotalList().size();
		}

		public Object getItem(int position) {
			return mMindTotalListMaker.getMindMamaTotalList().get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// The figure text is rebuilt for each row, so nothing carries over from the row this
			// view showed before.
			String number = "";

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.babycal_focus_total_list_item1, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.babycalFocusSelect1Name);
				holder.time = (TextView) convertView
						.findViewById(R.id.babycalFocusSelect1Time);
				holder.total = (TextView) convertView
						.findViewById(R.id.babycalFocusSelect1Total);
				holder.number = (TextView) convertView
						.findViewById(R.id.babycalFocusSelect1Number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A non-empty quantity is appended after a space. For example, count 3, quantity 120
			// and unit g give "3" + label + " 120g". An empty quantity gives only "3" + label. A
			// null quantity takes the first branch, because equals is called on the literal.
			if (!"".equals(mMindTotalListMaker.getMindMamaTotalList()
					.get(position).getQuantity())) {
				number = mMindTotalListMaker.getMindMamaTotalList()
						.get(position).getCount()
						+ getString(R.string.babycal_focus_count)
						+ " "
						+ mMindTotalListMaker.getMindMamaTotalList()
								.get(position).getQuantity()
						+ mMindTotalListMaker.getMindMamaTotalList()
								.get(position).getUnit();
			} else {
				number = mMindTotalListMaker.getMindMamaTotalList()
						.get(position).getCount()
						+ getString(R.string.babycal_focus_count);
			}

			// A non-empty name marks a header row, which shows the name and the sum label, clears
			// the time and uses the base background. Any other row clears the name and label and
			// shows the date on white. Both branches set every view, so a recycled row keeps
			// nothing from its previous item.
			if (!"".equals(mMindTotalListMaker.getMindMamaTotalList()
					.get(position).getName())) {

				holder.name.setText(mMindTotalListMaker.getMindMamaTotalList()
						.get(position).getName());
				holder.time.setText("");
				holder.total.setText(getString(R.string.babycal_focus_sum));
				holder.number.setText(number);
				convertView.setBackgroundResource(R.color.babycal_base_background);
			} else {

				holder.name.setText("");
				holder.time
						.setText(mMindTotalListMaker.getMindMamaTotalList()
								.get(position).getRegisteDate());
				holder.total.setText("");
				holder.number.setText(number);
				convertView.setBackgroundResource(R.color.white);
			}

			return convertView;
		}
	}

	/**
	 * Holds one row's four child views, which getView keeps as the row view's tag.
	 */
	public final class ViewHolder {
		private TextView name;
		private TextView time;
		private TextView total;
		private TextView number;

	}
}
