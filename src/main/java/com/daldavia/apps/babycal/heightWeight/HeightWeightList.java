/*
 * Shows a baby's growth entries as a paged list with a load-more footer, an edit mode that reveals
 * a delete button on each row, and a confirm step before deleting. The record passed in the
 * arguments is replaced on every resume by a fresh read through GrownDao from the current child
 * folder. The adapter reads the outer mGrownRecord field directly, so replacing that field changes
 * what the rows show. Deleting removes the entry by position, saves the whole record back, then
 * refreshes the rows and the footer. Tapping a row opens HeightWeightEdit for that entry and its
 * position.
 */
package com.daldavia.apps.babycal.heightWeight;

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
import java.util.List;

import jp.co.daldavia.fw.R;

public class HeightWeightList extends BabyCalBaseListFragment{

	private static final String TAG = "HeightWeightList";

	/**
	 * Bundle key under which newInstance stores the record and onCreateView reads it back.
	 */
	private static final String GROWNLIST_KEY = "grownlist_key";
	private GrownRecord mGrownRecord;
	private ListView mListView;
	private MyHeightWeightAdapter adapter;

	private TextView loadMoreButton;
	private View loadMoreView;
	private int displaySize;
	private boolean isEditMode;
	/**
	 * Holds the row position between the delete tap and the confirm callback, which receives no
	 * arguments.
	 */
	private int deleteIndex;

	/**
	 * The record goes into the arguments as a Serializable, which is why GrownRecord and Grown
	 * implement Serializable.
	 */
	public static HeightWeightList newInstance(GrownRecord grownRecord){
		HeightWeightList f = new HeightWeightList();

		Bundle data = new Bundle();
		data.putSerializable(HeightWeightList.GROWNLIST_KEY, grownRecord);
		f.setArguments(data);

		return f;
	}

	public HeightWeightList(){
		super();
		Log.v(TAG,"constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		mGrownRecord = (GrownRecord)getArguments().getSerializable(HeightWeightList.GROWNLIST_KEY);
		Log.v(TAG, "onCreateView" + mGrownRecord);
		View view = inflater.inflate(R.layout.babycal_baby_list, container, false);
		
		// Inflated without a parent because setupViews attaches it through addFooterView.
		loadMoreView = inflater.inflate(R.layout.babycal_list_loadmore, null);
		loadMoreButton = (TextView) loadMoreView.findViewById(R.id.loadMoreButton);

		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreData();
				// loadMoreData enlarges the adapter's row limit, and notifyDataSetChanged makes
				// the list ask getCount again and draw the extra rows.
				adapter.notifyDataSetChanged();
			}
		});

		// Used both as the first row limit and as the step each load-more tap adds.
		displaySize = getResources().getInteger(R.integer.babycal_list_item_count);
		setupViews(view);

		return view;
	}

	private void setupViews(View view){
		mListView = (ListView) view.findViewById(android.R.id.list);

		// As a footer, the load-more view scrolls in after the last shown row.
		mListView.addFooterView(loadMoreView);
		adapter = new MyHeightWeightAdapter(getActivity(),displaySize);
		mListView.setAdapter(adapter);
		isEditMode = false;
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();

		// setupData must run first, because the title count and the footer check both read
		// mGrownRecord's size.
		setupData();
		setupActionBar();
		setupLoadMoreView();
	}

	private void setupActionBar() {
		BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();

		setActionBarTitle(actionBar,new StringBuilder(getString(R.string.babycal_heightWeight)).append("(").append(mGrownRecord.getGrownList().size()).append(")").toString());
		setActionBarLeftAsImageButton(actionBar, R.drawable.cbtn_body_b);
		setActionBarRightAsButton(actionBar,rightButtonText(),editButtonClicked);
		setActionLeftImageHidden(actionBar, true);
	}

	private void setupLoadMoreView() {
		boolean loadmore = false;
		// The footer stays visible only while there are more entries than the adapter shows; for
		// example, 25 entries with a limit of 10 give a count of 10, so the footer is shown.
		if(mGrownRecord.getGrownList().size() > adapter.getCount()){
			loadmore = true;
		}

		if(loadmore){
			loadMoreView.setVisibility(View.VISIBLE);
		}else{
			loadMoreView.setVisibility(View.GONE);
		}
	}

	private void setupData(){
		String path = getCurrentChildFolder();
		GrownDao dao = new GrownDao(getActivity(),path);
		mGrownRecord = dao.getGrownRecord();
		// A missing or unreadable file makes GrownDao return null, which becomes an empty record
		// so size() calls elsewhere do not fail.
		if(mGrownRecord == null){
			mGrownRecord = new GrownRecord();
		}
	}

	private void loadMoreData(){
		adapter.addDisplayRows(displaySize);
		setupLoadMoreView();
	}

	private int rightButtonText() {		
		return isEditMode ? R.string.done : R.string.edit;
	}

	private void resetActionBarRightButton() {
		BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
		setActionBarRightAsButton(actionBar,rightButtonText(),editButtonClicked);
	}

	public class MyHeightWeightAdapter extends BabyCalBaseAdapter {

		List<String> list = new ArrayList<String>();

		public MyHeightWeightAdapter(Context context){
			super(context);
		}
		public MyHeightWeightAdapter(Context context,int displayRows){
			super(context,displayRows);
		}

		@Override
		public int getCount() {

			// Returns the smaller of the entry count and the row limit; for example, 7 entries
			// with a limit of 10 give 7.
			return mGrownRecord.getGrownList().size() <= getDisplayRows() ? mGrownRecord.getGrownList().size() : getDisplayRows();
		}

		@Override
		public Object getItem(int position) {
			return mGrownRecord.getGrownList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are recycled: a new view has its child views looked up once and cached in a
			// ViewHolder tag, and a reused view takes its cached holder.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = getInflater().inflate(
						R.layout.babycal_list_item_baby_3lines, null);

				holder.time = (TextView) convertView
						.findViewById(R.id.babycalBaby3ListItemDate);
				holder.heightWeightText = (TextView) convertView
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

			holder.time.setText(mGrownRecord.getGrownList().get(position).getRegisteDateTime());
			// An empty height string marks a weight-only entry, so the row shows only the weight
			// and its unit; otherwise height and weight are shown together.
			if ("".equalsIgnoreCase(mGrownRecord.getGrownList().get(position).getHeight())){
				holder.heightWeightText
					.setText(new StringBuilder(getString(R.string.babycal_heightWeight_weihgt))
					.append(":").append(mGrownRecord.getGrownList().get(position).getWeight())
					.append(" ").append(mGrownRecord.getGrownList().get(position).getWeightUnit()).toString());
			}else{
				holder.heightWeightText
				.setText(new StringBuilder(getString(R.string.babycal_heightWeight_heihgt))
				.append(":").append(mGrownRecord.getGrownList().get(position).getHeight())
				.append(" ").append(mGrownRecord.getGrownList().get(position).getHeightUnit())
				.append("  ")
				.append(getString(R.string.babycal_heightWeight_weihgt))
				.append(":").append(mGrownRecord.getGrownList().get(position).getWeight())
				.append(" ").append(mGrownRecord.getGrownList().get(position).getWeightUnit()).toString());
			}
			
			holder.memo.setText(mGrownRecord.getGrownList().get(position).getMemo());
			String mind = mGrownRecord.getGrownList().get(position).getMind();
			if("0".equals(mind)){
				holder.mind.setImageResource(R.drawable.cbtn_focus1_m);
			}else if("1".equals(mind)){
				holder.mind.setImageResource(R.drawable.cbtn_focus2_m);
			}else if("2".equals(mind)){
				holder.mind.setImageResource(R.drawable.cbtn_focus3_m);
			}
			if (isEditMode) {
				holder.delete.setVisibility(View.VISIBLE);
			} else {
				holder.delete.setVisibility(View.GONE);
			}
			
			// The position travels on the button's tag so that the shared deleteButtonClicked
			// listener knows which entry to remove.
			holder.delete.setTag(Integer.valueOf(position));
			holder.delete.setOnClickListener(deleteButtonClicked);
			
			// Even positions get a white background and odd ones the base background; this is set
			// every time because recycled views keep their old color.
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.color.white);
			} else {
				convertView.setBackgroundResource(R.color.babycal_base_background);
			}

			return convertView;
		}

	}

	public final class ViewHolder {
		private TextView time;
		public TextView heightWeightText;
		public TextView memo;
		public ImageView mind;
		public Button delete;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// position indexes mGrownRecord's list, which GrownDao returned already sorted.
		pushFragment(R.id.babycal_content_fragment, HeightWeightEdit.newInstance(mGrownRecord.getGrownList().get(position),position,"list"));
	}
	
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

			// Redraws the visible rows so getView shows or hides each delete button for the new
			// mode.
			adapter.notifyDataSetChanged();
		}
	};
	
	private View.OnClickListener deleteButtonClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the index is stored here; the entry is removed after the user confirms.
			deleteIndex = Integer.class.cast(v.getTag());
			showConfirm(R.string.confirm_delete,deleteConfirmListener);
		}
	};

	private ConfirmDialogFragment.ConfirmDialogFragmentListener deleteConfirmListener = new ConfirmDialogFragment.ConfirmDialogFragmentListener(){

		@Override
		public void positiveButtonClicked() {
			// The entry is removed in memory first. If saving fails, the title and toast are
			// skipped and the record is read back from the file.
			mGrownRecord.removeGrown(deleteIndex);
			String path = getCurrentChildFolder();
			GrownDao dao = new GrownDao(getActivity(),path);
			// saveGrownRecord also sorts the in-memory list in place before writing.
			if(dao.saveGrownRecord(mGrownRecord)){
				BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
				setActionBarTitle(actionBar,new StringBuilder(getString(R.string.babycal_heightWeight)).append("(").append(mGrownRecord.getGrownList().size()).append(")").toString());
				showToast(getString(R.string.delete_ok));
			} else {
				setupData();
			}
			// Refreshes the rows and re-checks the footer, since the remaining entries may now fit
			// within the row limit.
			adapter.notifyDataSetChanged();
			setupLoadMoreView();
		}

		@Override
		public void negativeButtonClicked() {
		}};
		
	private void showToast(String string) {
		Toast toast = BabycalToast.makeText(getActivity(),string,Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
