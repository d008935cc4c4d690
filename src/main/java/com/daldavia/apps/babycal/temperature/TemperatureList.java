/*
 * Shows a child's temperature records as a paged list fragment, with a "load more" footer and an
 * edit mode that adds a delete button to each row. The event passed to newInstance is only a
 * starting value: onResume reloads the records from the current child folder through
 * TemperatureDao, and then sets the action bar and the footer from that fresh list. The inner
 * adapter reads the shared mTemperatureEvent and isEditMode directly, so any change to them needs
 * notifyDataSetChanged to show. A delete tap stores the row position in deleteIndex, and the
 * confirm dialog's positive answer removes that record, saves it and refreshes the title, rows and
 * footer.
 */
package com.daldavia.apps.babycal.temperature;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.daldavia.base.ui.ConfirmDialogFragment.ConfirmDialogFragmentListener;

import java.util.ArrayList;
import java.util.List;

import jp.co.daldavia.fw.R;

/**
 * 体温リストFragmentクラス
 * 
 * 
 */
public class TemperatureList extends BabyCalBaseListFragment {
	private static final String TAG = "TemperatureList";

	/**
	 * Bundle key that newInstance writes the event under and onCreateView reads it back from.
	 */
	private static final String TEMPERATURE_KEY = "temperatureList_key";

	private MyTemperatureAdapter adapter;
	/**
	 * Record source shared with the adapter; setupData replaces it on every resume.
	 */
	private TemperatureEvent mTemperatureEvent;
	private ListView mListView;
	/**
	 * Page size taken from an integer resource: the number of rows shown first and the number
	 * added by each load-more click.
	 */
	private int displaySize;
	private TextView loadMoreButton;
	private View loadMoreView;
	/**
	 * Toggled by the action bar's right button; getView reads it to show or hide each row's delete
	 * button.
	 */
	private boolean isEditMode;

	/**
	 * Position of the row whose delete button was tapped, kept from the tap until the confirm
	 * dialog answers.
	 */
	private int deleteIndex;

	/**
	 * ファクトリーメソッド
	 * 
	 * @param temperatureEvent
	 * @return TemperatureList
	 */
	public static TemperatureList newInstance(TemperatureEvent temperatureEvent) {
		TemperatureList temperatureList = new TemperatureList();

		// Pass the event as an argument.
		Bundle args = new Bundle();
		// The event goes into the Bundle as a Serializable, so TemperatureEvent must stay
		// serializable.
		args.putSerializable(TEMPERATURE_KEY, temperatureEvent);
		temperatureList.setArguments(args);

		return temperatureList;
	}

	/**
	 * コンストラクタ
	 */
	public TemperatureList() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");

		Bundle args = getArguments();
		// This value is used only until onResume, where setupData overwrites it with the stored
		// records.
		mTemperatureEvent = (TemperatureEvent) args.getSerializable(TEMPERATURE_KEY);
		Log.v(TAG, "onCreateView" + mTemperatureEvent);

		View base = inflater.inflate(R.layout.babycal_baby_list, container, false);
		// Inflated with no parent because setupViews attaches it to the list as a footer.
		loadMoreView = inflater.inflate(R.layout.babycal_list_loadmore, null);
		loadMoreButton = (TextView) loadMoreView.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreData();
				// loadMoreData only raises the adapter's row limit, so the list has to be told to
				// query getCount again.
				adapter.notifyDataSetChanged();
			}
		});

		displaySize = getResources().getInteger(R.integer.babycal_list_item_count);
		setupViews(base);
		return base;
	}

	private void setupViews(View view) {
		mListView = (ListView) view.findViewById(android.R.id.list);
		// The footer is added before setAdapter, which older Android versions require for header
		// and footer views.
		mListView.addFooterView(loadMoreView);

		adapter = new MyTemperatureAdapter(getActivity(), displaySize);
		mListView.setAdapter(adapter);
		isEditMode = false;
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();

		// Data is loaded first so that the title count and the footer check below use the freshly
		// read list.
		setupData();

		setupActionBar();

		setupLoadMoreView();
	}

	private void setupActionBar() {
		BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
		// The title shows the total number of records, not the rows on screen; for example, 12
		// records give "(12)" even when fewer rows are shown.
		setActionBarTitle(
				actionBar,
				getString(R.string.babycal_temperature) + "(" + mTemperatureEvent.getTemperatureList().size() + ")");
		setActionBarLeftAsImageButton(actionBar, R.drawable.cbtn_temperature_b);
		setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);

		setActionLeftImageHidden(actionBar, true);
	}

	private void setupLoadMoreView() {
		// The footer stays visible only while records exceed the rows shown. For example, 25
		// records with a page size of 10 show 10 rows and the footer; after two clicks the limit
		// is 30, getCount returns 25 and the footer hides.
		boolean loadmore =
				mTemperatureEvent.getTemperatureList().size() > adapter.getCount()
						? true : false;

		if (loadmore) {
			loadMoreView.setVisibility(View.VISIBLE);
		} else {
			loadMoreView.setVisibility(View.GONE);
		}
	}

	private void setupData() {
		// Storage is read again on each call; when nothing is stored the DAO result is null, and
		// an empty event takes its place so the title and adapter never see null.
		String path = getCurrentChildFolder();
		TemperatureDao dao = new TemperatureDao(getActivity(), path);
		mTemperatureEvent = dao.getTemperatureEvent();

		if (mTemperatureEvent == null) {
			mTemperatureEvent = new TemperatureEvent();
		}
	}

	private void loadMoreData() {
		// Grows the adapter's row limit by one page, then rechecks whether the footer is still
		// needed.
		adapter.addDisplayRows(displaySize);
		setupLoadMoreView();
	}

	private int rightButtonText() {
		return isEditMode ? R.string.done : R.string.edit;
	}

	private void resetActionBarRightButton() {
		BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
		setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);
	}

	/**
	 * Flips edit mode, relabels the right button between "edit" and "done", and redraws the rows
	 * so their delete buttons appear or disappear.
	 */
	private OnClickListener editButtonClicked = new OnClickListener() {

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

	private OnClickListener deleteButtonClicked = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the row position that getView stored on the button.
			deleteIndex = (Integer) v.getTag();
			showConfirm(R.string.confirm_delete, deleteConfirmListener);
		}
	};

	private ConfirmDialogFragmentListener deleteConfirmListener = new ConfirmDialogFragmentListener() {
		@Override
		public void positiveButtonClicked() {
			// The record is removed in memory first. If saving fails, setupData reloads the stored
			// list, which drops the removal; if it succeeds, the title count is updated and a
			// toast confirms.
			mTemperatureEvent.removeTemperature(deleteIndex);
			String path = getCurrentChildFolder();
			TemperatureDao dao = new TemperatureDao(getActivity(), path);
			if (dao.saveTemperatureEvent(mTemperatureEvent)) {
				BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
				setActionBarTitle(
						actionBar,
						getString(R.string.babycal_temperature) + "(" + mTemperatureEvent.getTemperatureList().size()
								+ ")");
				showToast(getString(R.string.delete_ok));
			} else {
				setupData();
			}
			// The rows and footer are refreshed in both cases, since the count may have fallen to
			// or below the page size.
			adapter.notifyDataSetChanged();
			setupLoadMoreView();
		}

		@Override
		public void negativeButtonClicked() {
		}

	};

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Opens the edit screen with the tapped record, its list position and the literal "list".
		pushFragment(
				R.id.babycal_content_fragment,
				TemperatureEdit.newInstance(
						mTemperatureEvent.getTemperatureList().get(position),
						position,
						"list"));
	}

	private void showToast(String string) {
		Toast toast = BabycalToast.makeText(getActivity(), string, Toast.LENGTH_SHORT);
		// The toast is centred on screen rather than at the default position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * ListViewのアダプター<br>
	 * Data and behavior model for 3 lines temperature list.
	 */
	public class MyTemperatureAdapter extends BabyCalBaseAdapter {
		List<String> list = new ArrayList<String>();

		public MyTemperatureAdapter(Context context) {
			super(context);
		}

		public MyTemperatureAdapter(Context context, int displayRows) {
			super(context, displayRows);
		}

		@Override
		public int getCount() {
			// The row count is the smaller of the record count and the row limit; for example, 7
			// records with a limit of 10 give 7 rows.
			return mTemperatureEvent.getTemperatureList().size() <= getDisplayRows()
					? mTemperatureEvent.getTemperatureList().size()
					: getDisplayRows();
		}

		@Override
		public Object getItem(int position) {
			// Positions passed here stay below getCount, so they always index within the full
			// record list.
			return mTemperatureEvent.getTemperatureList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Child views are looked up once per inflated row and kept in a ViewHolder tag, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getInflater().inflate(R.layout.babycal_list_item_baby_3lines, null);
				holder.time = (TextView) convertView.findViewById(R.id.babycalBaby3ListItemDate);
				holder.temperature = (TextView) convertView.findViewById(R.id.babycalBaby3ListItemText);
				holder.memo = (TextView) convertView.findViewById(R.id.babycalBaby3ListItemMemo);
				holder.mind = (ImageView) convertView.findViewById(R.id.babycalBaby3ListItemMind);
				holder.delete = (Button) convertView.findViewById(R.id.babycalBaby3ListDeleteButton);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// data set
			holder.time
					.setText(mTemperatureEvent.getTemperatureList().get(position).getRegisteDateTime());
			holder.temperature
					.setText(mTemperatureEvent.getTemperatureList().get(position).getTemperature() + "℃");
			holder.memo.setText(mTemperatureEvent.getTemperatureList().get(position).getMemo());

			String mind = mTemperatureEvent.getTemperatureList().get(position).getMind();
			// Mind codes "0", "1" and "2" each pick one of three icons; any other value sets no
			// image here.
			if ("0".equals(mind)) {
				holder.mind.setImageResource(R.drawable.cbtn_focus1_m);
			} else if ("1".equals(mind)) {
				holder.mind.setImageResource(R.drawable.cbtn_focus2_m);
			} else if ("2".equals(mind)) {
				holder.mind.setImageResource(R.drawable.cbtn_focus3_m);
			}

			// show or hide delete button
			if (isEditMode) {
				holder.delete.setVisibility(View.VISIBLE);
			} else {
				holder.delete.setVisibility(View.GONE);
			}
			// Tag and listener are set again on every bind because a recycled row may have shown a
			// different position before.
			holder.delete.setTag(position);
			holder.delete.setOnClickListener(deleteButtonClicked);

			// background color changing
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.color.white);
			} else {
				convertView.setBackgroundResource(R.color.babycal_base_background);
			}

			return convertView;
		}
	}

	/**
	 * Holds one row's child views; the row view keeps it as its tag.
	 */
	public final class ViewHolder {
		public TextView time;
		public TextView temperature;
		public TextView memo;
		public ImageView mind;
		public Button delete;
	}
}
