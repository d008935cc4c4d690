/*
 * Shows a scrolling list of entries, where each row has a time, a text and one of three icons.
 * newInstance stores a serializable list maker in the fragment arguments. onCreateView reads it
 * back before it inflates the layout and attaches the adapter. From then on, every count and row
 * comes straight from the maker's list.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.daldavia.fw.R;

public class FocusMamaList extends ListFragment {

	private static final String TAG = "MamaFocusList";
	/**
	 * newInstance stores the maker under this key and onCreateView reads it back, so the two must
	 * use the same string.
	 */
	private static final String FOCUSLIST_KEY = "focuslist_key";
	private ListView mListView;

	private MyFocusAdapter adapter;
	private MindMamaListMaker mMindListMaker;

	/**
	 * Puts the maker in the arguments so that a fragment the framework recreates still has its
	 * data. An instance made with the bare constructor has no arguments, so onCreateView cannot
	 * read a maker from it.
	 */
	public static FocusMamaList newInstance(MindMamaListMaker data) {
		FocusMamaList frag = new FocusMamaList();

		Bundle bundle = new Bundle();
		bundle.putSerializable(FOCUSLIST_KEY, data);
		frag.setArguments(bundle);

		return frag;
	}

	public FocusMamaList() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		// This must run before setupViews creates the adapter, because every adapter method reads
		// mMindListMaker.
		mMindListMaker = (MindMamaListMaker) getArguments().getSerializable(
				FOCUSLIST_KEY);
		Log.v(TAG, "onCreateView" + mMindListMaker);

		View v = inflater.inflate(R.layout.babycal_mama_focus_list, container,
				false);
		setupViews(v);
		return v;
	}

	private void setupViews(View v) {
		mListView = (ListView) v.findViewById(android.R.id.list);
		adapter = new MyFocusAdapter(getActivity());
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
	public class MyFocusAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		List<String> list = new ArrayList<String>();

		public MyFocusAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The size is read from the maker on each call, so the adapter keeps no copy of the list.
		 */
		public int getCount() {
			return mMindListMaker.getMindMamaList().size();
		}

		public Object getItem(int position) {
			return mMindListMaker.getMindMamaList().get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled convertView already carries its ViewHolder in its tag, so only a new row
		 * looks up its three child views.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.babycal_mama_focus_list_item, null);
				holder.time = (TextView) convertView
						.findViewById(R.id.babycalFocusSelectTime);
				holder.focusSelectText = (TextView) convertView
						.findViewById(R.id.babycalFocusSelectText);
				holder.mind = (ImageView) convertView
						.findViewById(R.id.babycalFocusSelectMind);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (mMindListMaker.getMindMamaList().get(position).getType() == 0) {

				holder.time.setText(mMindListMaker.getMindMamaList()
						.get(position).getRegisteDateTime());
				holder.focusSelectText.setText(mMindListMaker.getMindMamaList()
						.get(position).getContents());
				String mind = mMindListMaker.getMindMamaList().get(position)
						.getMind();
				// The mind code picks the icon: "0", "1" and "2" map to focus1, focus2 and focus3,
				// and any other value sets no image. Because equals is called on the literal, a
				// null mind matches nothing instead of throwing.
				if ("0".equals(mind)) {
					holder.mind.setImageResource(R.drawable.cbtn_focus1_m);
				} else if ("1".equals(mind)) {
					holder.mind.setImageResource(R.drawable.cbtn_focus2_m);
				} else if ("2".equals(mind)) {
					holder.mind.setImageResource(R.drawable.cbtn_focus3_m);
				}
			} else {

				holder.time.setText(mMindListMaker.getMindMamaList()
						.get(position).getRegisteDateTime());
				holder.focusSelectText.setText(mMindListMaker.getMindMamaList()
						.get(position).getContents());
				String mind = mMindListMaker.getMindMamaList().get(position)
						.getMind();
				if ("0".equals(mind)) {
					holder.mind.setImageResource(R.drawable.cbtn_focus1_m);
				} else if ("1".equals(mind)) {
					holder.mind.setImageResource(R.drawable.cbtn_focus2_m);
				} else if ("2".equals(mind)) {
					holder.mind.setImageResource(R.drawable.cbtn_focus3_m);
				}
			}
			
			// The background is set on every call so that a recycled row takes the colour of its
			// new position. For example, rows 0 and 2 are white and rows 1 and 3 use the menu
			// colour.
			if(position%2 == 0){
				convertView.setBackgroundResource(R.color.white);
			}else{
				convertView.setBackgroundResource(R.color.babycal_mama_menu);
			}

			return convertView;
		}
	}

	/**
	 * Holds one row's child views, which getView keeps as the row view's tag.
	 */
	public final class ViewHolder {
		private TextView time;
		public TextView focusSelectText;
		public ImageView mind;

	}
}
