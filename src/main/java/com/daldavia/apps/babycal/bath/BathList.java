/*
 * Shows a child's bath records as a paged list whose rows can be deleted in an edit mode.
 * onCreateView reads the BathEvent passed in through newInstance, then builds the list, its "load
 * more" footer and the adapter. onResume replaces that event with the one stored for the current
 * child folder, then refreshes the action bar title and the footer. The adapter reads mBathEvent
 * from the fragment on every call, so after a reload, a delete or a page increase the list only
 * needs notifyDataSetChanged. A delete goes from the row's button to deleteIndex, then through a
 * confirm dialog, then to removal and a save through BathDao.
 */
package com.daldavia.apps.babycal.bath;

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

import jp.co.daldavia.fw.R;

public class BathList extends BabyCalBaseListFragment {
	
	
	private static final String TAG = "BathList";
	
	private static final String BATHLIST_KEY = "bathlist_key";
	
	/**
	 * The event travels as a Serializable argument, but setupData in onResume overwrites it with
	 * the stored data before anything is displayed from it.
	 */
	public static BathList newInstance(BathEvent mBathEvent) {
		BathList fragment = new BathList();
		Bundle args = new Bundle();
		args.putSerializable(BATHLIST_KEY, mBathEvent);
		fragment.setArguments(args);
		return fragment;
	}
	private BathEvent mBathEvent;

	private ListView mListView;	
	/**
	 * Row position captured when a delete button is tapped, kept here because the confirm dialog's
	 * callback receives no position.
	 */
	private int deleteIndex;	
	private boolean isEditMode;

	/**
	 * Page size from an integer resource; it is both the adapter's first row limit and the step
	 * each footer tap adds.
	 */
	private int displaySize;

	private MyBathAdapter adapter;
	private View loadMoreView;
	private TextView loadMoreButton;
	
	public BathList(){
		Log.v(TAG, "constructor");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		// Arguments are read without a null check, so the fragment has to be created through
		// newInstance.
		mBathEvent = (BathEvent)getArguments().getSerializable(BATHLIST_KEY);
		Log.v(TAG, "onCreateView" + mBathEvent);
		View v = inflater.inflate(R.layout.babycal_baby_bath_list, container, false);	

		// read list footer
		loadMoreView = inflater.inflate(R.layout.babycal_list_loadmore, null);
		loadMoreButton = (TextView)loadMoreView.findViewById(R.id.loadMoreButton);
		// A footer tap raises the adapter's row limit by one page, re-checks whether the footer is
		// still needed, and then redraws the list.
		loadMoreButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadMoreData();
				adapter.notifyDataSetChanged();
			}
		});

		
		// Has to be read before setupViews, because the adapter is built with this value as its
		// starting row limit.
		displaySize = getResources().getInteger(R.integer.babycal_list_item_count);
		setupViews(v);

		return v;
	}
	
	private void setupViews(View v) {
		
        mListView = (ListView) v.findViewById(android.R.id.list);
        
		// The footer is added before setAdapter, which older Android releases require.
		mListView.addFooterView(loadMoreView);

		adapter = new MyBathAdapter(getActivity(), displaySize);
	
		mListView.setAdapter(adapter);

		isEditMode = false;		
	}
	
	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
		// setupData has to run first, because setupActionBar and setupLoadMoreView both read the
		// size of mBathEvent.
		setupData();
		setupActionBar();
		setupLoadMoreView();
	}

	private void setupActionBar() {
		BabyCalActionBar actionBar = (BabyCalActionBar)getActionBarFragment();
		// The count in brackets is the total number of stored records, not the number of rows
		// shown; 12 records give the bath label followed by "(12)".
		setActionBarTitle(actionBar, getString(R.string.babycal_bath)+"("+mBathEvent.getBathList().size() +")");
		setActionBarLeftAsImageButton(actionBar, R.drawable.cbtn_bath_b);
		setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);
		setActionLeftImageHidden(actionBar, true);
	}
	
	private void setupLoadMoreView() {
		// getCount is capped at the row limit, so the footer shows only while records remain
		// hidden: 25 records with 10 rows shown makes it visible, and once 25 rows are shown it is
		// hidden.
		boolean loadmore = mBathEvent.getBathList().size() > adapter.getCount();
		if (loadmore) {
			loadMoreView.setVisibility(View.VISIBLE);
		} else {
			loadMoreView.setVisibility(View.GONE);
		}
	}

	private void setupData() {
		// Get the ChildID (Folder) from the saved value 
		String myFolder = getCurrentChildFolder();
		
		BathDao dao = new BathDao(getActivity() ,myFolder);
		mBathEvent = dao.getBathEvent();
		// A missing file gives null, and an empty BathEvent stands in so that later size() calls
		// have an object to work on.
		if(mBathEvent == null)
			mBathEvent = new BathEvent();
		
	}
	
	private void loadMoreData() {
		adapter.addDisplayRows(displaySize);
		setupLoadMoreView();
	}

	/**
	 * Flips edit mode and relabels the right button; notifyDataSetChanged makes getView show or
	 * hide every row's delete button.
	 */
	private OnClickListener editButtonClicked = new OnClickListener() {
		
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
	
	private int rightButtonText() {
		return (isEditMode? R.string.done : R.string.edit);
	}
	
	private void resetActionBarRightButton() {
		BabyCalActionBar actionBar = (BabyCalActionBar)getActionBarFragment();
		setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);
	}

	public final class ViewHolder {
		
		public TextView time;
		public TextView memo;
		public ImageView mind;
		public Button delete;
	}
	/**
	 * Holds no copy of the data and always reads the fragment's current mBathEvent, so a
	 * reassignment in setupData takes effect on the next refresh.
	 */
	public class MyBathAdapter extends BabyCalBaseAdapter {
		
		public MyBathAdapter(Context context) {
			super(context);
		}
		
		public MyBathAdapter(Context context, int i) {
			super(context, i);
		}
		
		public int getCount() {
			// Returns the smaller of the record count and the row limit; 7 records with a limit of
			// 10 give 7.
			return mBathEvent.getBathList().size() > getDisplayRows() ? getDisplayRows() : mBathEvent.getBathList().size();
		}

		public Object getItem(int position) {
			return mBathEvent.getBathList().get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			
			// A new row view caches its child views in a ViewHolder kept in its tag, and a
			// recycled row reuses them without calling findViewById again.
			if (convertView == null) 
			
			{
				holder = new ViewHolder();
				
				convertView = getInflater().inflate(R.layout.babycal_list_item_baby_2lines, null);

				holder.time= (TextView) convertView.findViewById(R.id.babycalBaby2ListItemDate);
				holder.memo= (TextView) convertView.findViewById(R.id.babycalBaby2ListItemMemo);
				holder.mind= (ImageView) convertView.findViewById(R.id.babycalBaby2ListItemMind);
				holder.delete= (Button) convertView.findViewById(R.id.babycalBaby2ListItemDeleteButton);
				
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
				
			}
			
			// set values to the views
			holder.time.setText(mBathEvent.getBathList().get(position).getRegisteDateTime());
			holder.memo.setText(mBathEvent.getBathList().get(position).getMemo());

			String mind = mBathEvent.getBathList().get(position).getMind();
			// Mind values "0", "1" and "2" pick one of three images; any other value leaves the
			// image view as it was.
			if ("0".equals(mind))
				holder.mind.setImageResource(R.drawable.cbtn_focus1_m);	
			else if ("1".equals(mind))
				holder.mind.setImageResource(R.drawable.cbtn_focus2_m);
			else if ("2".equals(mind))
				holder.mind.setImageResource(R.drawable.cbtn_focus3_m);

			if (isEditMode) {
				holder.delete.setVisibility(View.VISIBLE);
			} else {
				holder.delete.setVisibility(View.GONE);				
			}
			// The position is stored again on every bind, because recycled views move between
			// positions and deleteButtonClicked reads the index from this tag.
			holder.delete.setTag(position);
			holder.delete.setOnClickListener(deleteButtonClicked);
			
			// set color for every 2 rows
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.color.white);
			} else {
				convertView.setBackgroundResource(R.color.babycal_base_background);
			}
			
			return convertView;
		}

	}
	
	private OnClickListener deleteButtonClicked = new OnClickListener() {
		
		public void onClick(View v) {
			int idx = (Integer)v.getTag();
			deleteIndex = idx;
			showConfirm(R.string.confirm_delete, deleteConfirmListener);
		}
	};
	
	private ConfirmDialogFragmentListener deleteConfirmListener = new ConfirmDialogFragmentListener() {
		
		// Removes the record in memory and writes the whole event back. On success the title count
		// is updated and a toast is shown; on failure the data is reloaded from storage, so the
		// list shows what was actually saved. The list and the footer are refreshed in both cases.
		public void positiveButtonClicked() {
			// delete
			mBathEvent.removeBath(deleteIndex);
			
			String myFolder = getCurrentChildFolder();
			BathDao dao = new BathDao(getActivity() ,myFolder);
			if (dao.saveBathEvent(mBathEvent)) {
				BabyCalActionBar actionBar = (BabyCalActionBar)getActionBarFragment();
				setActionBarTitle(actionBar, getString(R.string.babycal_bath)+"("+mBathEvent.getBathList().size() +")");
				showToast(getString(R.string.delete_ok));
			} else {
				setupData();
			}
			adapter.notifyDataSetChanged();
			setupLoadMoreView();
		}
		
		public void negativeButtonClicked() {
			// nothing to do
		}
	};

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// Opens the edit screen for the tapped record and passes its list position with it.
		pushFragment(R.id.babycal_content_fragment, BathEdit.newInstance(mBathEvent.getBathList().get(position), position, "list"));
	}
	
	private void showToast(String string) {
		
		Toast toast = BabycalToast.makeText(getActivity(), string, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
}
