/*
 * Shows a scrolling list of records held by a MindListMaker that arrives through the fragment's
 * arguments. newInstance stores the maker in a Bundle, onCreateView reads it back before inflating
 * the layout, and setupViews attaches MyFocusAdapter to the ListView. The adapter has no copy of
 * the data: it asks the maker's list for the count and for each row every time. Each row shows a
 * time, a text and one of three icons picked by the record's mind value, on alternating background
 * colours.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.daldavia.fw.R;

public class FocusList extends ListFragment {

	// インテントstatic変数
	private static final String FOCUSLIST_KEY = "focuslist_key";
	private static final String TAG = "FocusList";

	// リストビュー定義
	private ListView mListView;
	private MyFocusAdapter adapter;

	// リスト用クラス
	private MindListMaker mMindListMaker;

	/**
	 * データセット付きインテント
	 */
	public static FocusList newInstance(MindListMaker mindListMaker) {
		// Build the fragment through this factory, because onCreateView expects the maker under
		// FOCUSLIST_KEY in the arguments.
		FocusList fragment = new FocusList();
		Bundle args = new Bundle();
		// Stored as a Serializable so the Bundle can carry it and the system can hand the same
		// arguments back when it re-creates the fragment.
		args.putSerializable(FOCUSLIST_KEY, mindListMaker);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * コンストラクタ
	 */
	public FocusList() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");

		// インテントから取得
		Bundle args = getArguments();
		// This has to run before setupViews, since every adapter method reads mMindListMaker.
		mMindListMaker = (MindListMaker) args.getSerializable(FOCUSLIST_KEY);
		Log.v(TAG, "onCreateView"+mMindListMaker);

		View view = inflater.inflate(R.layout.babycal_focus_list, container, false);

		setupViews(view);

		return view;
	}

	/**
	 * 画面表示処理(リスト生成)
	 */
	private void setupViews(View view) {

		// リストビューへデータセット
		mListView = (ListView) view.findViewById(android.R.id.list);
		// The activity context gives the adapter the LayoutInflater it uses for row layouts.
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

	/**
	 * スタイルアダプタ
	 */
	public class MyFocusAdapter extends BaseAdapter {

		List<String> list = new ArrayList<String>();//String型のList
		private LayoutInflater mInflater;//LayoutInflaterフィールド

		public MyFocusAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);//LayoutInflaterオブジェクトを取得
		}

		@Override
		public int getCount() {
			// The size is read from the maker's list on each call, so changes to that list show up
			// the next time the ListView asks.
			return  mMindListMaker.getMindList().size();//配列リストの要素数
		}

		@Override
		public Object getItem(int position) {
			return mMindListMaker.getMindList().get(position);//配列リストの各要素
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids are not stable if the list is reordered.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;//自作ホルダクラス
			// A null convertView means no recycled row is available, so the layout is inflated and
			// its child views are looked up once.
			if(convertView == null){//表示項目を初めて作るとき
				holder = new ViewHolder();//ホルダオブジェクトを取得
				convertView = mInflater.inflate(R.layout.babycal_focus_list_item,null);
				holder.time = (TextView)convertView.findViewById(R.id.babycalFocusSelectTime);
				holder.focusSelectText = (TextView)convertView.findViewById(R.id.babycalFocusSelectText);
				holder.mind = (ImageView)convertView.findViewById(R.id.babycalFocusSelectMind);

				// Keeping the holder in the tag lets a recycled row skip findViewById on later
				// calls.
				convertView.setTag(holder);//ホルダをタグに保存
			}else{//既に表示項目を作ってあるとき
				holder = (ViewHolder)convertView.getTag();//タグからホルダを取得
			}

			holder.time.setText(mMindListMaker.getMindList().get(position).getRegisteDateTime());
			holder.focusSelectText.setText(mMindListMaker.getMindList().get(position).getContents());
			String val = mMindListMaker.getMindList().get(position).getMind();

			// The string literal is on the left, so a null mind value matches no branch instead of
			// throwing; "0", "1" and "2" each select their own drawable.
			if("0".equals(val)){
				holder.mind.setImageResource(R.drawable.cbtn_focus1_m);
			}else if("1".equals(val)){
				holder.mind.setImageResource(R.drawable.cbtn_focus2_m);
			}else if("2".equals(val)){
				holder.mind.setImageResource(R.drawable.cbtn_focus3_m);
			}

			// Rows alternate backgrounds by position: 0 is white, 1 uses the base background, 2 is
			// white again.
			if (position % 2 == 0){
				convertView.setBackgroundResource(R.color.white);
			}else{
				convertView.setBackgroundResource(R.color.babycal_base_background);
			}

			return convertView;
		}
	}

	/**
	 * Caches one row's child views so getView can fill them without searching the layout again.
	 */
	public final class ViewHolder{
		private TextView time;
		public TextView focusSelectText;
		public ImageView mind;
	}
}
