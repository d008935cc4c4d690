/*
 * Shows a child's sleep records as a paged list fragment with a load-more footer, an edit mode
 * that reveals a delete button on each row, and tap-to-edit on a row. Each resume reloads the
 * SleepEvent from SleepDao for the current child folder, then rebuilds the action bar title count
 * and the footer visibility from it. The inner adapter reads the shared mSleepEvent field
 * directly, so replacing that field is enough for the next notifyDataSetChanged to show new data.
 * Deleting passes the tapped row's position through a field to a confirm dialog callback, which
 * removes the record, saves and refreshes.
 */
package com.daldavia.apps.babycal.sleep;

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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.daldavia.fw.R;

public class SleepList extends BabyCalBaseListFragment {

	private final static String TAG = "SleepList";

	/**
	 * Bundle key under which newInstance stores the SleepEvent argument and onCreateView reads it
	 * back.
	 */
	private static final String SLEEP_KEY = "sleepList_key";

	private MySleepAdapter adapter;
	private ListView mListView;
	private View loadMoreView;
	private TextView loadMoreButton;
	/**
	 * Page size read from an integer resource; used both as the adapter's starting row limit and
	 * as the step each load-more click adds.
	 */
	private int displaySize;
	/**
	 * When true, getView shows delete buttons and the action bar right button reads done instead
	 * of edit.
	 */
	private boolean isEditMode;
	/**
	 * Shared by the fragment and the adapter; the argument value placed here is replaced by stored
	 * data on every resume.
	 */
	private SleepEvent mSleepEvent;
	/**
	 * Position of the row whose delete button was tapped, held until the confirm dialog's positive
	 * callback uses it.
	 */
	private int deleteIndex;

	/**
	 * ファクトリーメソッド
	 * 
	 * @param sleepEvent
	 * @return
	 */
	public static SleepList newInstance(SleepEvent sleepEvent) {
		// The event travels as a Serializable in the arguments bundle, so it comes back with the
		// fragment's arguments rather than through a constructor.
		SleepList fragment = new SleepList();
		Bundle bundle = new Bundle();
		bundle.putSerializable(SLEEP_KEY, sleepEvent);
		fragment.setArguments(bundle);
		return fragment;
	}

	public SleepList() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater InFlater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.v(TAG, "onCreateView");
		Bundle args = getArguments();
		// This value is only used until onResume, where setupData overwrites it with what SleepDao
		// reads.
		mSleepEvent = (SleepEvent) args.getSerializable(SLEEP_KEY);
		Log.v(TAG, "onCreateView" + mSleepEvent);
		View view = InFlater.inflate(R.layout.babycal_baby_list, container,
				false);

		// Inflated without a parent so it can be added as a list footer; it must exist before
		// setupViews runs.
		loadMoreView = InFlater.inflate(R.layout.babycal_list_loadmore, null);
		loadMoreButton = (TextView) loadMoreView
				.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Grows the adapter's row limit and rechecks footer visibility; the notify call
				// then makes the list draw the extra rows.
				loadMoreData();
				adapter.notifyDataSetChanged();
			}
		});

		displaySize = getResources().getInteger(R.integer.babycal_list_item_count);

		setupViews(view);

		return view;
	}

	/**
	 * UIコンポーネントのセットアップをします。
	 * 
	 * @param view
	 */
	private void setupViews(View view) {
		// リスト表示
		mListView = (ListView) view.findViewById(android.R.id.list);

		// The footer is added before setAdapter, which older ListView versions require for
		// addFooterView to take effect.
		mListView.addFooterView(loadMoreView);

		adapter = new MySleepAdapter(getActivity(), displaySize);
		mListView.setAdapter(adapter);

		// 編集ボタンの表示状態
		isEditMode = false;

	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();

		// Order matters: the title count and the footer check both read mSleepEvent, so data must
		// be loaded first.
		setupData();
		setupActionBar();
		setupLoadMoreView();
	}

	/**
	 * アクションバーを設定します。
	 */
	private void setupActionBar() {
		BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
		// The title shows the total number of stored records, not the number currently displayed.
		setActionBarTitle(actionBar, getString(R.string.babycal_sleep_time) + "(" + mSleepEvent.getSleepList().size() + ")");
		setActionBarLeftAsImageButton(actionBar,
				R.drawable.cbtn_sleep_b);
		setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);
		setActionLeftImageHidden(actionBar, true);

	}

	/**
	 * loading moreのViewをセットアップします。
	 */
	private void setupLoadMoreView() {
		boolean loadmore = false;
		// The footer shows only while more records exist than the adapter displays; e.g. 35
		// records with 20 displayed keeps it visible, 20 with 20 hides it.
		if (mSleepEvent.getSleepList().size() > adapter.getCount()) {
			loadmore = true;
		}

		if (loadmore) {
			loadMoreView.setVisibility(View.VISIBLE);
		} else {
			loadMoreView.setVisibility(View.GONE);
		}
	}

	/**
	 * データをセットアップします。
	 */
	private void setupData() {
		String path = getCurrentChildFolder();
		SleepDao dao = new SleepDao(getActivity(), path);
		mSleepEvent = dao.getSleepEvent();
		// With no stored event, an empty one keeps the adapter and title code from dereferencing
		// null.
		if (mSleepEvent == null) {
			mSleepEvent = new SleepEvent();
		}

	}

	/**
	 * More Dataを読み込みます。
	 */
	private void loadMoreData() {
		adapter.addDisplayRows(displaySize);
		setupLoadMoreView();
	}

	/**
	 * アクションバーの右ボタン文字列のリソースIDを返します。
	 * 
	 * @return
	 */
	private int rightButtonText() {
		int result;

		if (isEditMode) {
			result = R.string.done;
		} else {
			result = R.string.edit;
		}

		return result;
	}

	/**
	 * 睡眠Adapter
	 * 
	 */
	public class MySleepAdapter extends BabyCalBaseAdapter {

		List<String> list = new ArrayList<String>();

		public MySleepAdapter(Context context) {
			super(context);
		}

		public MySleepAdapter(Context mContext, int displayRows) {
			super(mContext, displayRows);
		}

		/**
		 * Caps the visible rows at the display limit: with a limit of 20, 8 records give 8 rows
		 * and 35 records give 20.
		 */
		public int getCount() {
			return mSleepEvent.getSleepList().size() <= getDisplayRows() ? mSleepEvent.getSleepList()
					.size()
					: getDisplayRows();
		}

		public Object getItem(int position) {
			// Positions map straight onto the list that the adapter reads live from mSleepEvent.
			return mSleepEvent.getSleepList().get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates the three-line layout and caches its child views in a ViewHolder
			// tag; a recycled row reuses them, so every field below must be set on each call.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = getInflater().inflate(
						R.layout.babycal_list_item_baby_3lines, null);

				holder.time = (TextView) convertView
						.findViewById(R.id.babycalBaby3ListItemDate);
				holder.sleep = (TextView) convertView
						.findViewById(R.id.babycalBaby3ListItemText);
				holder.memo = (TextView) convertView
						.findViewById(R.id.babycalBaby3ListItemMemo);
				holder.mind = (ImageView) convertView
						.findViewById(R.id.babycalBaby3ListItemMind);
				holder.delete = (Button) convertView
						.findViewById(R.id.babycalBaby3ListDeleteButton);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 記録時刻、起床時刻と睡眠時間、メモ、目覚めの気分を表示
			// 記録時刻
			holder.time.setText(mSleepEvent.getSleepList().get(position)
					.getRegisteDateTime());
			// イベント内容
			String  sleepText;
			// Sleep time is stored as hours and minutes separated by a colon; s[0] is hours and
			// s[1] minutes, and both must parse as numbers in DataTime.
			String[] s = mSleepEvent.getSleepList().get(position).getSleepTime().split(":");
			String wakeupTime;
			// The wake-up time is the record time plus the sleep duration; e.g. a record at 21:30
			// with sleep time 8:45 gives 06:15.
			wakeupTime = DataTime(mSleepEvent.getSleepList().get(position)
					.getRegisteDateTime(), s[0], s[1]);
			StringBuilder sb = new StringBuilder(7);
			sb.append(getString(R.string.babycal_sleep_rise));
			sb.append(": ");
			sb.append(wakeupTime);
			sb.append(" ");
			sb.append(getString(R.string.babycal_list_sleep));
			sb.append(": ");
			sb.append(s[0]);
			sb.append(getString(R.string.babycal_list_sleep_hour));
			sb.append(s[1]);
			sb.append(getString(R.string.babycal_list_sleep_minute));
			sleepText = sb.toString();
			holder.sleep.setText(sleepText);
			
			// メモ
			holder.memo.setText(mSleepEvent.getSleepList().get(position)
					.getMemo());
			
			String mind = mSleepEvent.getSleepList().get(position).getMind();
			// 目覚めの気分（絵文字）
			if ("0".equals(mind)) { // 0:良い
				holder.mind.setImageResource(R.drawable.cbtn_focus1_m);
			} else if ("1".equals(mind)) { // 1:普通
				holder.mind.setImageResource(R.drawable.cbtn_focus2_m);
			} else if ("2".equals(mind)) { // 2:悪い
				holder.mind.setImageResource(R.drawable.cbtn_focus3_m);
			}

			// 編集モードの場合、デリートボタンを表示
			if (isEditMode) {
				holder.delete.setVisibility(View.VISIBLE);
			} else {
				holder.delete.setVisibility(View.GONE);
			}
			// The row position rides on the button tag so the one shared delete listener knows
			// which record to remove.
			holder.delete.setTag(Integer.valueOf(position));
			holder.delete.setOnClickListener(deleteButtonClicked);
			// Even rows are white and odd rows use the base background, giving alternating
			// stripes.
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.color.white);
			} else {
				convertView
						.setBackgroundResource(R.color.babycal_base_background);
			}

			return convertView;
		}
	}

	/**
	 * Caches one row's child views so getView avoids repeated findViewById on recycled rows.
	 */
	public final class ViewHolder {
		public TextView time;
		public TextView sleep;
		public TextView memo;
		public ImageView mind;
		public Button delete;
	}

	/**
	 * Parses ret with the yyyy-MM-dd HH:mm pattern, adds st1 hours and st2 minutes as
	 * milliseconds, and returns only the resulting clock time through jdkTimeStr, so a sum past
	 * midnight keeps no day information.
	 */
	private String DataTime( String ret ,String st1 , String st2){
		//入力パターンを定義
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar c1 = Calendar.getInstance();
		try {
			//入力値で指定された時刻をDate型で表現したものを返す
			c1.setTime(df.parse(ret));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		//long型のtimeに稼働時間を代入
		long hourMillis = Long.parseLong(st1) * 1000 * 60 * 60;
		long minuteMillis = Long.parseLong(st2) * 1000 * 60;

		//c1に稼働時間をプラス
		long time = c1.getTimeInMillis() + hourMillis + minuteMillis;
		String jdk = jdkTimeStr(time);
		return jdk;
	}

	 /**
	  * Formats an epoch millisecond value as 24-hour HH:mm in the device's default time zone,
	  * dropping the date.
	  */
	 public String jdkTimeStr(long timeInMillis) {
         //SimpleDateFormatのコンストラクタの引数で時刻のフォーマットを指定します。
         DateFormat formatter = new SimpleDateFormat("HH:mm");
         //カレンダーを取得
         Calendar calendar = Calendar.getInstance();
         //ミリ秒をカレンダーにセット
         calendar.setTimeInMillis(timeInMillis);
         //ミリ秒がセットされたカレンダーの日時を取得し、フォーマットに従って表示します。
         String str =  formatter.format(calendar.getTime());
         return str;
    }
	/**
	 * Toggles edit mode, relabels the right action bar button through rightButtonText, and redraws
	 * the rows so getView shows or hides each delete button.
	 */
	private View.OnClickListener editButtonClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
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

	/**
	 * 削除ボタンクリック時の処理
	 */
	private View.OnClickListener deleteButtonClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the position is stored here; the record is removed later in
			// deleteConfirmListener if the user confirms.
			deleteIndex = ((Integer) v.getTag()).intValue();
			showConfirm(R.string.confirm_delete, deleteConfirmListener);

		}
	};

	/**
	 * 削除クリック時のコールバッククラス
	 */
	private ConfirmDialogFragment.ConfirmDialogFragmentListener deleteConfirmListener = new ConfirmDialogFragment.ConfirmDialogFragmentListener() {

		// Cancelling leaves the list unchanged.
		public void negativeButtonClicked() {

		}

		public void positiveButtonClicked() {
			// The record is removed in memory first and read back if saving fails; the title and
			// toast update only after a successful save.
			mSleepEvent.removeSleep(deleteIndex);
			String path = getCurrentChildFolder();

			SleepDao dao = new SleepDao(getActivity(), path);
			if (dao.saveSleepEvent(mSleepEvent)) {
				BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
				setActionBarTitle(actionBar, getString(R.string.babycal_sleep_time) + "(" + mSleepEvent.getSleepList().size() + ")");
				showToast(getString(R.string.delete_ok));
			} else {
				setupData();
			}
			// Runs on both paths so the rows and the load-more footer match the current list size.
			adapter.notifyDataSetChanged();
			setupLoadMoreView();
		}
	};

	/**
	 * Rebuilds the right button with the label for the current isEditMode value.
	 */
	private void resetActionBarRightButton() {
		BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
		setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Opens SleepEdit with the tapped record, its position in the list and the caller tag
		// "list".
		super.onListItemClick(l, v, position, id);

		// 睡眠登録Fragmentを表示
		pushFragment(
				R.id.babycal_content_fragment,
				SleepEdit.newInstance(mSleepEvent.getSleepList().get(position), position,
						"list"));
	}

	private void showToast(String string) {
		Toast toast = BabycalToast.makeText(getActivity(), string,
				Toast.LENGTH_SHORT);
		// Centers the toast on screen rather than leaving it at its default position.
		toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}
}
