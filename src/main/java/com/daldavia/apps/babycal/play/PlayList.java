/*
 * Shows the current child's saved outings as a list that grows in fixed-size steps through a
 * footer button, and lets the user switch to an edit mode that shows a delete button on each row.
 * On each resume the outings are reloaded from the child's folder through OutDoorDao, and then the
 * action bar title with its count and the footer visibility are rebuilt from them. The inner
 * adapter reads the fragment's mOutDoorEvent and isEditMode directly, so changes to them appear
 * only after notifyDataSetChanged. Deleting asks for confirmation, removes the matching location
 * record, saves both files and refreshes the list, while tapping a row pushes PlayEdit for that
 * outing.
 */
package com.daldavia.apps.babycal.play;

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

import jp.co.daldavia.fw.R;

public class PlayList extends BabyCalBaseListFragment {

	private ListView mListView;
	private MyPlayAdapter adapter;
	private View loadMoreView;
	private TextView loadMoreButton;
	/**
	 * Page size from the babycal_list_item_count resource; it is both the adapter's starting row
	 * limit and the amount passed to addDisplayRows on each load-more tap.
	 */
	private int displaySize;

	private boolean isEditMode;

	private OutDoorEvent mOutDoorEvent;

	/**
	 * List position of the row whose delete button was last tapped, kept from the button press
	 * until the confirm dialog's positive answer.
	 */
	private int deleteIndex;

	private static final String PLAYLIST_KEY = "playlist_key";

	private static final String TAG = "PlayList";

	/**
	 * The event travels as a Serializable argument under PLAYLIST_KEY, which onCreateView reads
	 * back.
	 */
	public static PlayList newInstance(OutDoorEvent outDoorEvent) {
		PlayList fragment = new PlayList();

		Bundle bundle = new Bundle();
		bundle.putSerializable(PLAYLIST_KEY, outDoorEvent);
		fragment.setArguments(bundle);

		return fragment;
	}

	public PlayList() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG,"onCreateView");
		// This value from the arguments is replaced by setupData in onResume, so it only serves
		// until the first resume.
		mOutDoorEvent = (OutDoorEvent) getArguments().getSerializable(
				PLAYLIST_KEY);

		Log.v(TAG,"onCreateView" + mOutDoorEvent);
		View view = inflater.inflate(R.layout.babycal_baby_list, container,
				false);

		// Inflated without a parent so that setupViews can attach it to the ListView as a footer.
		loadMoreView = inflater.inflate(R.layout.babycal_list_loadmore, null);
		loadMoreButton = (TextView) loadMoreView
				.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMoreData();
				adapter.notifyDataSetChanged();
			}
		});

		displaySize = getResources().getInteger(R.integer.babycal_list_item_count);

		setupViews(view);

		return view;
	}

	private void setupViews(View view) {
		mListView = (ListView) view.findViewById(android.R.id.list);
		// The footer is added before setAdapter, because on older Android versions ListView only
		// accepts footers added before the adapter is set.
		mListView.addFooterView(loadMoreView);

		adapter = new MyPlayAdapter(getActivity(), displaySize);
		mListView.setAdapter(adapter);

		isEditMode = false;
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
		// setupData must run first, because both the title and the footer check read the freshly
		// loaded outing count.
		setupData();
		setupActionBar();
		setupLoadMoreView();
	}

	private void setupActionBar() {
		BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
		setActionBarTitle(actionBar, getString(R.string.babycal_play) + "("
				+  mOutDoorEvent.getOutDoorList().size() + ")");
		setActionBarLeftAsImageButton(actionBar, R.drawable.cbtn_play_b);
		setActionBarRightAsButton(actionBar, rightButtonText(),
				editButtonClicked);
		setActionLeftImageHidden(actionBar, true);
	}

	private void setupLoadMoreView() {
		boolean loadmore = false;
		// Example: 25 outings and a row limit of 10 give getCount 10, so the footer shows; once
		// getCount equals the list size, the footer is hidden.
		if ( mOutDoorEvent.getOutDoorList().size() >  adapter.getCount()) {
			loadmore = true;
		}
		if (loadmore) {
			loadMoreView.setVisibility(View.VISIBLE);
		} else {
			loadMoreView.setVisibility(View.GONE);
		}
	}

	/**
	 * データの読み込み/取得
	 */
	private void setupData() {
		String path = getCurrentChildFolder();

		OutDoorDao dao = new OutDoorDao(getActivity(), path);
		mOutDoorEvent = dao.getOutDoorEvent();

		// A null result is replaced by an empty event, so the rest of the fragment can call
		// getOutDoorList without null checks.
		if (mOutDoorEvent == null) {
			mOutDoorEvent = new OutDoorEvent();
		}
	}

	private void loadMoreData() {
		adapter.addDisplayRows(displaySize);
		// The footer is checked again after the limit changes, so it hides once every outing is
		// shown.
		setupLoadMoreView();
	}

	// 編集ボタンを押されたか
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
			// The refresh makes getView apply the new isEditMode to every visible row's delete
			// button.
			adapter.notifyDataSetChanged();
		}
	};

	private int rightButtonText() {
		return isEditMode ? R.string.done : R.string.edit;
	}

	private void resetActionBarRightButton(){
		BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
		setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		pushFragment(R.id.babycal_content_fragment, PlayEdit.newInstance(mOutDoorEvent.getOutDoorList().get(
				position), position, "list"));
	}

	private View.OnClickListener deleteButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the row position that getView stored on this button.
			deleteIndex = (Integer) v.getTag();
			showConfirm(R.string.confirm_delete, deleteConfirmListener);
		}
	};

	// ダイアログ　削除確認から戻ってきたときの処理
	private ConfirmDialogFragment.ConfirmDialogFragmentListener deleteConfirmListener = new ConfirmDialogFragment.ConfirmDialogFragmentListener() {

		@Override
		public void positiveButtonClicked() {

			// OutDoorLocationEventからも削除する
			String path = getCurrentChildFolder();
			OutDoorLocationDao locationDao = new OutDoorLocationDao(getActivity(), path);
			OutDoorLocationEvent outDoorLocationEvent = locationDao.getOutDoorLocationEvent();

			if ( outDoorLocationEvent != null ){
				// Only the first location entry whose registration time equals that of the outing
				// being deleted is removed, and the break ends the scan there.
				for (int i = 0; i < outDoorLocationEvent.getOutDoorLocationList().size(); i ++ ){
					if (outDoorLocationEvent.getOutDoorLocationList().get(i).getRegisteDateTime().equals(
							mOutDoorEvent.getOutDoorList().get(deleteIndex).getRegisteDateTime()) ) {
						outDoorLocationEvent.removeOutDoorLocation(i);
						break;
					}
				}
			}

			// The outing is removed only after the location scan, because that scan still reads
			// the outing at deleteIndex.
			mOutDoorEvent.removeOutDoor(deleteIndex);

			OutDoorDao dao = new OutDoorDao(getActivity(), path);
			boolean result = dao.saveOutDoorEvent(mOutDoorEvent);
			// The location file is saved only when the outing file saved, so a failed first save
			// leaves result1 false without trying the second.
			boolean result1 = result && locationDao.saveOutDoorLocationEvent(outDoorLocationEvent);

			// The title and toast change only when both saves succeed; otherwise the outings are
			// read back from the file. The list is refreshed either way.
			if ( result && result1 ){
				BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
				setActionBarTitle(actionBar, getString(R.string.babycal_play) + "("
						+  mOutDoorEvent.getOutDoorList().size() + ")");
				showToast(getString(R.string.delete_ok));
			} else {
				// Reloading from the outing file drops the in-memory removal, so the list matches
				// what is stored.
				setupData();
			}

			adapter.notifyDataSetChanged();
			// The count may have dropped below the row limit, so the footer is checked again.
			setupLoadMoreView();
		}

		@Override
		public void negativeButtonClicked() {
			// cancelボタンを押された場合は何もしない
		}
	};

	private void showToast(String string) {
		Toast toast = BabycalToast.makeText(getActivity(), string, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}


	/* ---------------------------
	 * MyPlayAdapter
	 * --------------------------
	 */
	public class MyPlayAdapter extends BabyCalBaseAdapter {

		public MyPlayAdapter(Context c) {
			super(c);
		}

		public MyPlayAdapter(Context c, int displayRows) {
			super(c, displayRows);
		}

		@Override
		public int getCount() {
			// Returns the smaller of the list size and the row limit; with 7 outings and a limit
			// of 10 it returns 7.
			return mOutDoorEvent.getOutDoorList().size() <= getDisplayRows() ? mOutDoorEvent.getOutDoorList().size() : getDisplayRows();
		}

		@Override
		public Object getItem(int position) {
			return mOutDoorEvent.getOutDoorList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A recycled row already holds its child views in its tag, so findViewById runs only
			// for newly inflated rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getInflater().inflate( R.layout.babycal_list_item_baby_3lines, null);
				holder.time = (TextView) convertView.findViewById(R.id.babycalBaby3ListItemDate);
				holder.text = (TextView) convertView.findViewById(R.id.babycalBaby3ListItemText);
				holder.memo = (TextView) convertView.findViewById(R.id.babycalBaby3ListItemMemo);
				holder.mind = (ImageView) convertView.findViewById(R.id.babycalBaby3ListItemMind);
				holder.delete = (Button) convertView.findViewById(R.id.babycalBaby3ListDeleteButton);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.time.setText(mOutDoorEvent.getOutDoorList().get(position).getRegisteDateTime());
			holder.text.setText(mOutDoorEvent.getOutDoorList().get(position).getPlaceName());
			holder.memo.setText(mOutDoorEvent.getOutDoorList().get(position).getMemo());

			// set Mind
			String mindValue = mOutDoorEvent.getOutDoorList().get(position).getMind();
			// Mind values "0", "1" and "2" each select their own icon, and any other value leaves
			// the image untouched.
			if ( "0".equals(mindValue) ){
				holder.mind.setImageResource(R.drawable.cbtn_focus1_m);
			} else if ( "1".equals(mindValue) ){
				holder.mind.setImageResource(R.drawable.cbtn_focus2_m);
			} else if ( "2".equals(mindValue) ){
				holder.mind.setImageResource(R.drawable.cbtn_focus3_m);
			}

			// editモードなら削除アイコンを出す
			if (isEditMode) {
				holder.delete.setVisibility( View.VISIBLE );
			} else {
				holder.delete.setVisibility( View.GONE );
			}

			// The position is written again on every bind, because a recycled row may have shown a
			// different position before.
			holder.delete.setTag(Integer.valueOf(position));
			holder.delete.setOnClickListener(deleteButtonClicked);

			// 行ごとに背景色を交互に変える
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.color.white);
			} else {
				convertView.setBackgroundResource(R.color.babycal_base_background);
			}

			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView time;
		public TextView text;
		public TextView memo;
		public ImageView mind;
		public Button delete;
	}
}
