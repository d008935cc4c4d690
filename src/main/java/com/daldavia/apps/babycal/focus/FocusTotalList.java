/*
 * Shows totals from a MindTotalListMaker, passed in through the fragment's arguments the same way
 * as in the single-record list. onCreateView restores the maker before setupViews attaches
 * MyFocus1Adapter, because the adapter reads the maker's list for every count, item and row. Each
 * row is one of two kinds: a summary row when the entry has a name, or a dated row when the name
 * is empty. Both kinds show the same count text, built from the count, a localized count label and
 * an optional quantity with its unit.
 */
package com.daldavia.apps.babycal.focus;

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

public class FocusTotalList extends ListFragment {

	// インテントstatic変数
	private static final String FOCUSLIST_KEY = "focuslist_key";
	private static final String TAG = "FocusTotalList";

	// リストビュー定義
	private ListView mListView;
	private MyFocus1Adapter adapter;

	// リスト用クラス
	private MindTotalListMaker mMindTotalListMaker;

	/**
	 * データセット付きインテント
	 */
	public static FocusTotalList newInstance(MindTotalListMaker mindTotalListMaker) {
		FocusTotalList fragment = new FocusTotalList();
		Bundle args = new Bundle();
		// The maker must be Serializable to go into the Bundle, and onCreateView reads it back
		// under this key.
		args.putSerializable(FOCUSLIST_KEY, mindTotalListMaker);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * コンストラクタ
	 */
	public FocusTotalList() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");

		// インテントから取得
		Bundle args = getArguments();
		// This must come before setupViews, since the adapter dereferences mMindTotalListMaker on
		// its first call.
		mMindTotalListMaker = (MindTotalListMaker) args.getSerializable(FOCUSLIST_KEY);
		Log.v(TAG, "onCreateView"+mMindTotalListMaker);

		View view = inflater.inflate(R.layout.babycal_focus_total_list, container, false);

		setupViews(view);

		return view;
	}

	/**
	 * 画面表示処理(リスト生成)
	 */
	private void setupViews(View view) {

		// リストビューへデータセット
		mListView = (ListView) view.findViewById(android.R.id.list);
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

	/**
	 * スタイルアダプタ
	 */
	public class MyFocus1Adapter extends BaseAdapter {

		List<String> list = new ArrayList<String>();//String型のList
		private LayoutInflater mInflater;//LayoutInflaterフィールド

		public MyFocus1Adapter(Context context) {
			this.mInflater = LayoutInflater.from(context);//LayoutInflaterオブジェクトを取得
		}

		@Override
		public int getCount() {
			// The count comes live from the maker's list, so the adapter holds no separate copy.
			return  mMindTotalListMaker.getMindTotalList().size();//配列リストの要素数
		}

		@Override
		public Object getItem(int position) {
			return mMindTotalListMaker.getMindTotalList().get(position);//配列リストの各要素
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;//自作ホルダクラス
			if(convertView == null){//表示項目を初めて作るとき
				holder = new ViewHolder();//ホルダオブジェクトを取得
				// Inflated only when no recycled row is offered; the four text views are then
				// cached in the holder.
				convertView = mInflater.inflate(R.layout.babycal_focus_total_list_item1,null);
				holder.name = (TextView)convertView.findViewById(R.id.babycalFocusSelect1Name);
				holder.time = (TextView)convertView.findViewById(R.id.babycalFocusSelect1Time);
				holder.total = (TextView)convertView.findViewById(R.id.babycalFocusSelect1Total);
				holder.number = (TextView)convertView.findViewById(R.id.babycalFocusSelect1Number);

				convertView.setTag(holder);//ホルダをタグに保存
			}else{//既に表示項目を作ってあるとき
				holder = (ViewHolder)convertView.getTag();//タグからホルダを取得
			}

			String number;
			// An empty quantity gives only the count and its label. Otherwise a space, the
			// quantity and the unit follow: count 3, quantity "120" and unit "g" give "3" + label
			// + " 120g".
			if("".equals( mMindTotalListMaker.getMindTotalList().get(position).getQuantity() )){
				// getString is called on the fragment, so rows can only be built while it is
				// attached to an activity.
				number = mMindTotalListMaker.getMindTotalList().get(position).getCount() + getString(R.string.babycal_focus_count);
			}else{
				number = mMindTotalListMaker.getMindTotalList().get(position).getCount() + getString(R.string.babycal_focus_count) + " "
							+ mMindTotalListMaker.getMindTotalList().get(position).getQuantity() + mMindTotalListMaker.getMindTotalList().get(position).getUnit();
			}
			// A non-empty name marks a summary row with the sum label and the base background; an
			// empty name gives a dated row on white. Every field is set in both branches, so a
			// recycled row keeps no text from the row it showed before.
			if(!"".equals(mMindTotalListMaker.getMindTotalList().get(position).getName())){
				holder.name.setText(mMindTotalListMaker.getMindTotalList().get(position).getName());
				holder.time.setText("");
				holder.total.setText(getString(R.string.babycal_focus_sum));
				holder.number.setText(number);

				convertView.setBackgroundResource(R.color.babycal_base_background);
			}else{
				holder.name.setText("");
				holder.time.setText(mMindTotalListMaker.getMindTotalList().get(position).getRegisteDate());
				holder.total.setText("");
				holder.number.setText(number);

				convertView.setBackgroundResource(R.color.white);
			}

			return convertView;
		}
	}

	/**
	 * Caches the four text views of one row so getView can fill them without searching the layout
	 * again.
	 */
	public final class ViewHolder{
		private TextView name;
		private TextView time;
		private TextView total;
		private TextView number;
	}
}
