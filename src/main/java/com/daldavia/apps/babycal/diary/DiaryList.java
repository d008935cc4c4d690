/*
 * Shows a child's diary entries as a paged list, with a footer that loads more rows, an edit mode
 * that reveals per-row delete buttons, and tap-to-edit navigation. On every resume the entries are
 * reloaded from the child's XML file through DiaryDao, replacing the list passed in the arguments.
 * The title count, the footer visibility and the adapter all read that one mDiaryEvent. A delete
 * goes from the button tag to deleteIndex, then to a confirm dialog, then to removal and a full
 * save, so row positions must match the stored newest-first order.
 */
package com.daldavia.apps.babycal.diary;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseAdapter;
import com.daldavia.apps.babycal.ui.BabyCalBaseListFragment;
import com.daldavia.base.ui.BabycalToast;
import com.daldavia.base.ui.ConfirmDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.daldavia.fw.R;

/**
 * ベビー日誌：一覧
 * 
 */
public class DiaryList extends BabyCalBaseListFragment {

	private static final String TAG = "DiaryList";

	private static final String DIARYLIST_KEY = "diarylist_key";

	private DiaryEvent mDiaryEvent;

	/**
	 * Rows added per page, read from an integer resource; it is both the first page size and the
	 * step for each load-more.
	 */
	private int displaySize;

	private ListView mListView;

	// アダプター　
	private MyDiaryAdapter adapter;

	// ボタン
	private TextView loadMoreButton;

	// ビュー
	private View loadMoreView;

	// 編集モード
	private boolean isEditMode;

	/**
	 * コンストラクタ　DiaryList
	 * 
	 * @param diaryEvent
	 *            日記リスト
	 * @return DiaryList
	 */
	public static DiaryList newInstance(DiaryEvent diaryEvent) {
		DiaryList f = new DiaryList();

		Bundle bundle = new Bundle();
		bundle.putSerializable(DIARYLIST_KEY, diaryEvent);
		f.setArguments(bundle);
		return f;
	}

	public DiaryList() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");

		// Only a first value; onResume replaces it with what is read from storage.
		mDiaryEvent = (DiaryEvent) getArguments().getSerializable(DIARYLIST_KEY);
		Log.v(TAG, "onCreateView" + mDiaryEvent);

		View view = inflater.inflate(R.layout.babycal_baby_diary_list, container, false);

		// Add Load more button and its action
		loadMoreView = inflater.inflate(R.layout.babycal_list_loadmore, null);
		loadMoreButton = (TextView) loadMoreView.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlocks another page and updates the footer, then redraws so the new rows
				// appear.
				loadMoreData();
				adapter.notifyDataSetChanged();
			}
		});

		// Get the max amount of display rows from resources
		displaySize = getResources().getInteger(R.integer.babycal_list_item_count);

		setupViews(view);

		return view;
	}

	private void setupViews(View view) {
		mListView = (ListView) view.findViewById(android.R.id.list);

		// add load more button
		mListView.addFooterView(loadMoreView);
		// The footer is added before setAdapter, since older ListView versions accept footers only
		// before an adapter is set.
		adapter = new MyDiaryAdapter(getActivity(), displaySize);
		mListView.setAdapter(adapter);

		isEditMode = false;
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();

		// Data is loaded first because the title count and the footer check that follow both read
		// mDiaryEvent.
		setupData();

		setupActionBar();

		setupLoadMoreView();
	}

	/**
	 * APPヘッドバー機能表示の設定
	 * 
	 */
	private void setupActionBar() {
		// ヘッドバー設定
		BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();

		// setup widgets
		setActionBarTitle(actionBar, getString(R.string.babycal_diary) + "("
				+ mDiaryEvent.getDiaryList().size() + ")");
		// 左側ボタン
		setActionBarLeftAsImageButton(actionBar, R.drawable.cbtn_diary_b);
		// 右側ボタン
		setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);
		// 左側画像非表示
		setActionLeftImageHidden(actionBar, true);
	}

	/**
	 * 未表示のデータがあれば「もっと読み込む」を表示
	 * 
	 */
	private void setupLoadMoreView() {
		// The footer stays visible while rows remain hidden: 25 entries with 10 shown keep it,
		// while 10 entries with 10 shown hide it.
		boolean loadmore = mDiaryEvent.getDiaryList().size() > adapter.getCount();
		if (loadmore) {
			loadMoreView.setVisibility(View.VISIBLE);
		} else {
			loadMoreView.setVisibility(View.GONE);
		}
	}

	private void setupData() {
		String path = getCurrentChildFolder();

		DiaryDao dao = new DiaryDao(getActivity(), path);
		mDiaryEvent = dao.getDiaryEvent();
		// A null read becomes an empty diary, so later size checks and the adapter never see null.
		if (mDiaryEvent == null) {
			mDiaryEvent = new DiaryEvent();
		}
	}

	/**
	 * データを追加
	 * 
	 */
	private void loadMoreData() {
		adapter.addDisplayRows(displaySize);
		setupLoadMoreView();
	}

	/**
	 * リストが用意したデータ記録を配列
	 * 
	 */
	public class MyDiaryAdapter extends BabyCalBaseAdapter {

		List<String> list = new ArrayList<String>();

		// コンストラクタ
		public MyDiaryAdapter(Context context) {
			super(context);
		}

		// コンストラクタ
		public MyDiaryAdapter(Context context, int displayRows) {
			super(context, displayRows);
		}

		@Override
		public int getCount() {
			// Shows at most the rows unlocked so far: 25 entries with 10 display rows gives 10,
			// and 4 entries gives 4.
			return mDiaryEvent.getDiaryList().size() <= getDisplayRows() ? mDiaryEvent.getDiaryList()
					.size() : getDisplayRows();
		}

		@Override
		public Object getItem(int position) {
			return mDiaryEvent.getDiaryList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getInflater().inflate(
						R.layout.babycal_list_item_baby_2lines, null);
				holder.time = (TextView) convertView
						.findViewById(R.id.babycalBaby2ListItemDate);
				holder.memo = (TextView) convertView
						.findViewById(R.id.babycalBaby2ListItemMemo);
				holder.mind = (ImageView) convertView
						.findViewById(R.id.babycalBaby2ListItemMind);
				holder.delete = (Button) convertView
						.findViewById(R.id.babycalBaby2ListItemDeleteButton);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				Log.v(TAG, "holder-->" + holder);
			}

			list.add(mDiaryEvent.getDiaryList().get(position).getRegisteDateTime());
			Collections.sort(list);

			holder.time.setText(mDiaryEvent.getDiaryList().get(position)
					.getRegisteDateTime());

			holder.memo.setText(mDiaryEvent.getDiaryList().get(position).getMemo());

			String mind = mDiaryEvent.getDiaryList().get(position).getMind();
			// Mood codes "0" to "2" choose the image; any other value sets none, leaving a
			// recycled row's image unchanged.
			if ("0".equals(mind)) {
				holder.mind.setImageResource(R.drawable.cbtn_focus1_m);
			} else if ("1".equals(mind)) {
				holder.mind.setImageResource(R.drawable.cbtn_focus2_m);
			} else if ("2".equals(mind)) {
				holder.mind.setImageResource(R.drawable.cbtn_focus3_m);
			}

			if (isEditMode) {
				holder.delete.setVisibility(View.VISIBLE);
			} else {
				holder.delete.setVisibility(View.GONE);
			}
			// The row position rides on the delete button so deleteButtonClicked knows which entry
			// to remove.
			holder.delete.setTag(position);
			holder.delete.setOnClickListener(deleteButtonClicked);

			//背景色設定
			if (position % 2 == 0) {
				// Even positions are white and odd ones use the base background, giving alternate
				// stripes.
				convertView.setBackgroundResource(R.color.white);
			} else {
				convertView.setBackgroundResource(R.color.babycal_base_background);
			}

			return convertView;
		}
	}

	/**
	 * ViewHolder
	 * 
	 */
	public final class ViewHolder {
		public TextView time;// 日時
		public TextView memo;// メモ

		public ImageView mind;// こころの状態
		public Button delete;
	}

	// Edit モード
	private int deleteIndex;
	private View.OnClickListener editButtonClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Flips edit mode and relabels the right button, then redraws the rows so every delete
			// button shows or hides.
			if (isEditMode) {
				isEditMode = false;
				resetActionBarRightButton();
			} else {
				isEditMode = true;
				resetActionBarRightButton();
			}
			adapter.notifyDataSetChanged();
		}
	};

	private View.OnClickListener deleteButtonClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The position is kept in deleteIndex because the confirm listener runs later and
			// receives no view.
			deleteIndex = ((Integer) v.getTag()).intValue();
			showConfirm(R.string.confirm_delete, deleteConfirmListener);
		}
	};

	private ConfirmDialogFragment.ConfirmDialogFragmentListener deleteConfirmListener = new ConfirmDialogFragment.ConfirmDialogFragmentListener() {

		@Override
		public void positiveButtonClicked() {
			// Removes the entry from memory first; if the save then fails, the list is reloaded
			// from storage so the screen matches the file again.
			mDiaryEvent.removeDiary(deleteIndex);

			String path = getCurrentChildFolder();
			DiaryDao dao = new DiaryDao(getActivity(), path);

			if (dao.saveDiaryEvent(mDiaryEvent)) {
				BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
				setActionBarTitle(actionBar, getString(R.string.babycal_diary) + "("
						+ mDiaryEvent.getDiaryList().size() + ")");

				showToast(getString(R.string.delete_ok));
			} else {
				setupData();
			}

			// Runs on both paths so the rows and the footer reflect the new count.
			adapter.notifyDataSetChanged();
			setupLoadMoreView();
		}

		@Override
		public void negativeButtonClicked() {
			// ignore
		}
	};

	/**
	 * 右側ボタンの文言を取得
	 * 
	 * @return 編集モード中は R.string.done、それ以外は R.string.edit
	 */
	private int rightButtonText() {
		return isEditMode ? R.string.done : R.string.edit;
	}

	/**
	 * タイムマット設定
	 * 
	 * @param retTime
	 *            　指定時間
	 * @return　変換後の時間
	 */
	public long setTimeForMat(String retTime) {

		// Expects digits at index 0-3, 5-6, 8-9, 11-12 and 14-15, with one separator between
		// fields. The parts are joined zero-padded, as yyyyMMddHHmm.
		int year = Integer.parseInt(retTime.substring(0, 4));
		int month = Integer.parseInt(retTime.substring(5, 7));
		int day = Integer.parseInt(retTime.substring(8, 10));
		int hourOfDay = Integer.parseInt(retTime.substring(11, 13));
		int minute = Integer.parseInt(retTime.substring(14, 16));

		// Zero padding keeps each field a fixed width, so the 12-digit number grows with time and
		// results compare in chronological order. Shorter input or non-digits in the fields throw.
		String time = String.format("%04d%02d%02d%02d%02d", year, month, day, hourOfDay, minute);
		long rTime = Long.parseLong(time);
		return rTime;
	}

	/**
	 * ヘッドバー削除のボタン設定
	 * 
	 */
	private void resetActionBarRightButton() {
		// Called on each edit toggle so the button text follows isEditMode.
		BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
		setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);
	}

	/**
	 * ListFragment オーバーライド 選択した日記情報を変更報面に遷移し、表示
	 * 
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The list position is also the entry's index in the stored newest-first list, and
		// DiaryEdit receives it along with the entry and a "list" marker.
		pushFragment(
				R.id.babycal_content_fragment,
				DiaryEdit.newInstance(
						mDiaryEvent.getDiaryList().get(position), position, "list"));
	}

	/**
	 * トーストを画面中央に表示
	 * 
	 * @param string
	 *            　表示する内容
	 */
	private void showToast(String string) {
		Toast toast = BabycalToast.makeText(getActivity(), string, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
