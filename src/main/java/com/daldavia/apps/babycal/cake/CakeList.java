/*
 * Shows a child's anniversary records as a paged list whose rows can be deleted in an edit mode.
 * Each row shows the record's date, the number of days from the child's birthday to that date, a
 * memo and a mind image. onCreateView builds the list, its footer and the adapter, and onResume
 * then loads the stored AnnivEvent through AnnivDao, which returns the records newest first. The
 * adapter reads mAnnivEvent on every call, so a reload, a delete or a new page only needs
 * notifyDataSetChanged. A delete goes from the row's button to deleteIndex, through a confirm
 * dialog, and is then saved back through AnnivDao.
 */
package com.daldavia.apps.babycal.cake;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.daldavia.fw.R;

public class CakeList extends BabyCalBaseListFragment {
	
	
	private static final String TAG = "CakeList";
	
	private static final String CAKELIST_KEY = "cakelist_key";
	
	/**
	 * The event is passed as a Serializable argument, but onResume replaces it with the stored
	 * data before the list draws from it.
	 */
	public static CakeList newInstance(AnnivEvent mAnnivEvent) {
		CakeList fragment = new CakeList();
		Bundle args = new Bundle();
		args.putSerializable(CAKELIST_KEY, mAnnivEvent);
		fragment.setArguments(args);
		return fragment;
	}
	private AnnivEvent mAnnivEvent;

	private ListView mListView;	
	/**
	 * Position taken from the tapped delete button and read later by the confirm dialog callback,
	 * which receives no index of its own.
	 */
	private int deleteIndex;	
	private boolean isEditMode;

	/**
	 * Page size from an integer resource, used both as the first row limit and as the step for
	 * each footer tap.
	 */
	private int displaySize;

	private MyCakeAdapter adapter;
	private View loadMoreView;
	private TextView loadMoreButton;
	
	public CakeList(){
		Log.v(TAG, "constructor");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		// Read without a null check, so the fragment has to be created through newInstance.
		mAnnivEvent = (AnnivEvent)getArguments().getSerializable(CAKELIST_KEY);
		Log.v(TAG, "onCreateView" + mAnnivEvent);
		View v = inflater.inflate(R.layout.babycal_baby_list, container, false);	

		// read list footer
		loadMoreView = inflater.inflate(R.layout.babycal_list_loadmore, null);
		loadMoreButton = (TextView)loadMoreView.findViewById(R.id.loadMoreButton);
		// A footer tap shows one more page, re-checks the footer, and then redraws the list.
		loadMoreButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadMoreData();
				adapter.notifyDataSetChanged();
			}
		});

		
		// Has to be set before setupViews, because the adapter's starting row limit comes from it.
		displaySize = getResources().getInteger(R.integer.babycal_list_item_count);
		setupViews(v);

		return v;
	}
	
	private void setupViews(View v) {
		
        mListView = (ListView) v.findViewById(android.R.id.list);
        
		// The footer is added before setAdapter, which older Android releases require.
		mListView.addFooterView(loadMoreView);

		adapter = new MyCakeAdapter(getActivity(), displaySize);
	
		mListView.setAdapter(adapter);

		isEditMode = false;		
	}
	
	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
		// Loads the data first, because the title count and the footer check that follow both read
		// mAnnivEvent.
		setupData();
		setupActionBar();
		setupLoadMoreView();
	}

	private void setupActionBar() {
		BabyCalActionBar actionBar = (BabyCalActionBar)getActionBarFragment();
		setActionBarTitle(actionBar, getString(R.string.babycal_cake)+"("+mAnnivEvent.getCakeList().size()+")");
		setActionBarLeftAsImageButton(actionBar, R.drawable.cbtn_cake_b);
		setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);
	}
	
	/**
	 * The footer stays visible only while the total number of records is greater than the capped
	 * row count; 15 records with 10 rows shown keep it visible.
	 */
	private void setupLoadMoreView() {
		boolean loadmore = mAnnivEvent.getCakeList().size() > adapter.getCount();
		if (loadmore) {
			loadMoreView.setVisibility(View.VISIBLE);
		} else {
			loadMoreView.setVisibility(View.GONE);
		}
	}

	private void setupData() {
		// Get the ChildID (Folder) from the saved value 
		String myFolder = getCurrentChildFolder();
		
		AnnivDao dao = new AnnivDao(getActivity() ,myFolder);
		mAnnivEvent = dao.getAnnivEvent();
		// An unreadable or missing file gives null, and an empty event is used instead so that
		// later size() calls work.
		if(mAnnivEvent == null)
			mAnnivEvent = new AnnivEvent();
		
	}
	
	private void loadMoreData() {
		adapter.addDisplayRows(displaySize);
		setupLoadMoreView();
	}

	/**
	 * Switches edit mode, relabels the right button as Done or Edit, and redraws every row so the
	 * delete buttons appear or disappear.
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
		public TextView days;
		public TextView memo;
		public ImageView mind;
		public Button delete;
	}
	public class MyCakeAdapter extends BabyCalBaseAdapter {
		
		List<String> list=new ArrayList<String>();  
		
		public MyCakeAdapter(Context context) {
			super(context);
		}
		
		public MyCakeAdapter(Context context, int i) {
			super(context, i);
		}
		
		/**
		 * Shows at most getDisplayRows rows: 30 records with a limit of 20 give 20.
		 */
		public int getCount() {
			return mAnnivEvent.getCakeList().size() > getDisplayRows() ? getDisplayRows() : mAnnivEvent.getCakeList().size();
		}

		public Object getItem(int position) {
			return mAnnivEvent.getCakeList().get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			
			// A new row caches its views in a ViewHolder stored in its tag, and recycled rows
			// reuse that holder.
			if (convertView == null) 
			
			{
				holder = new ViewHolder();
				
				convertView = getInflater().inflate(R.layout.babycal_list_item_baby_3lines, null);

				holder.time= (TextView) convertView.findViewById(R.id.babycalBaby3ListItemDate);
				holder.days= (TextView) convertView.findViewById(R.id.babycalBaby3ListItemText);
				holder.memo= (TextView) convertView.findViewById(R.id.babycalBaby3ListItemMemo);
				holder.mind= (ImageView) convertView.findViewById(R.id.babycalBaby3ListItemMind);
				holder.delete= (Button) convertView.findViewById(R.id.babycalBaby3ListDeleteButton);
				
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
				
			}
			
			// set values to the views
			holder.time.setText(mAnnivEvent.getCakeList().get(position).getRegisteDateTime().subSequence(0, 10));
			
			// Builds the prefix, then the whole days from the child's birthday to the record's
			// time, then the suffix. DayDifference parses only the leading date of each string.
			holder.days.setText(getString(R.string.babycal_cake_first_left)+DayDifference(getCurrentChild().getBirthday(),mAnnivEvent.getCakeList().get(position).getRegisteDateTime())+getString(R.string.babycal_cake_day2));
			
			holder.memo.setText(mAnnivEvent.getCakeList().get(position).getMemo());

			// The first image is set before checking the value, so any mind value other than "1"
			// or "2" shows it, and a recycled row never keeps its old image.
			holder.mind.setImageResource(R.drawable.cbtn_focus1_m);	
			String mind  = mAnnivEvent.getCakeList().get(position).getMind();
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
			// The position is refreshed on every bind, because recycled views change position and
			// the delete handler reads the index from this tag.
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
		
		// Removes the record and saves the whole event. On success the title count is updated and
		// a toast is shown; on failure the stored data is reloaded, so the screen matches the
		// file. The list and the footer are refreshed afterwards in both cases.
		public void positiveButtonClicked() {
			// delete
			mAnnivEvent.removeCake(deleteIndex);;
			
			String myFolder = getCurrentChildFolder();
			AnnivDao dao = new AnnivDao(getActivity() ,myFolder);
			if (dao.saveAnnivEvent(mAnnivEvent)) {
				BabyCalActionBar actionBar = (BabyCalActionBar)getActionBarFragment();
				setActionBarTitle(actionBar, getString(R.string.babycal_cake)+"("+mAnnivEvent.getCakeList().size() +")");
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
		
		// Opens the edit screen for the tapped record together with its position in the list.
		pushFragment(R.id.babycal_content_fragment, CakeEdit.newInstance(mAnnivEvent.getCakeList().get(position), position, "list"));
	}
	
	private void showToast(String string) {
		
		Toast toast = BabycalToast.makeText(getActivity(), string, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	// number of whole days from start to end, both given as yyyy-MM-dd
	private long DayDifference(String start,String end){
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");  
		Calendar c1=Calendar.getInstance();  
		Calendar c2=Calendar.getInstance();  
		try   
		{  
		// If parsing fails, the stack trace is printed and that calendar keeps the current
		// instant.
		c1.setTime(df.parse(start));  
		c2.setTime(df.parse(end));  
		}  
		catch(ParseException e)  
		{  
		  e.printStackTrace();  
		}    

		// Each calendar's zone and DST offsets are added to its millis to get local wall-clock
		// time, so two local midnights one day apart differ by exactly 86,400,000 ms and give 1,
		// even across a 23- or 25-hour DST day. The division drops any remainder.
		long day=((c2.getTimeInMillis()+c2.get(Calendar.ZONE_OFFSET)+c2.get(Calendar.DST_OFFSET))-(c1.getTimeInMillis()+c1.get(Calendar.ZONE_OFFSET)+c1.get(Calendar.DST_OFFSET)))/(24*3600*1000L);
		
		return day;
	}
}
