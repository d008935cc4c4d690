/*
 * Shows one merged, paged list of breast, milk and food feeding records for the current child. It
 * supports deleting rows in an edit mode, and tapping a row opens that entry for editing. Each
 * onResume rereads the three event files through their DAOs and rebuilds mDinerEvent, whose list
 * drives the title count, the adapter and the load-more footer. A row maps back to its source
 * record through its tab and position, so deletes and edits change the matching feed event and
 * save it through the same DAO.
 */
package com.daldavia.apps.babycal.diner;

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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.daldavia.fw.R;

public class DinerList extends BabyCalBaseListFragment {
    private static final String TAG = "DinerList";

    /**
     * Bundle keys under which newInstance stores the four events and onCreateView reads them back.
     */
    private static final String BREAST_KEY		= "breast_key";
    private static final String MILK_KEY		= "milk_key";
    private static final String FOOD_KEY		= "food_key";
    private static final String DINERLIST_KEY	= "dinerlist_key";

    private BreastFeedEvent mBreastFeedEvent;
    private MilkFeedEvent mMilkFeedEvent;
    private FoodFeedEvent mFoodFeedEvent;
    private DinerEvent mDinerEvent;

    /**
     * True while delete buttons are shown; the right action bar button toggles it, and it is reset
     * to false whenever the views are rebuilt.
     */
    private boolean isEditMode;
    /**
     * Row position in mDinerEvent's list picked by the last delete tap, held here because the
     * confirm callback takes no arguments.
     */
    private int deleteIndex;

    private MyDinerAdapter adapter;
    private ListView mListView;

    /** 「もっと見る」 **/
    private int displaySize;
    /**
     * displaySize above, read from a resource, is both the adapter's starting row count and the
     * step added per load-more tap; this footer is visible only while mDinerEvent holds more
     * entries than the adapter shows.
     */
    private View loadMoreView;
    private TextView loadMoreButton;

    
    /**
     * Puts the four events into the arguments bundle; onCreateView reads them back, and onResume
     * then replaces them with fresh reads from the files.
     */
    public static DinerList newInstance(
    		BreastFeedEvent breastFeedEvent,
    		MilkFeedEvent milkFeedEvent,
    		FoodFeedEvent foodFeedEvent,
    		DinerEvent dinerEvent
    	) {
    	DinerList fragment = new DinerList();

        Bundle bundle = new Bundle();
        bundle.putSerializable(BREAST_KEY, breastFeedEvent);
        bundle.putSerializable(MILK_KEY, milkFeedEvent);
        bundle.putSerializable(FOOD_KEY, foodFeedEvent);
        bundle.putSerializable(DINERLIST_KEY, dinerEvent);

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Empty constructor is required by framework
     */
    public DinerList() {
        Log.v(TAG, "constructor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");

		// The arguments must come from newInstance; these values only fill the fields until
		// setupData replaces them in onResume.
		mBreastFeedEvent = (BreastFeedEvent)getArguments().getSerializable(BREAST_KEY);
		mMilkFeedEvent = (MilkFeedEvent)getArguments().getSerializable(MILK_KEY);
		mFoodFeedEvent = (FoodFeedEvent)getArguments().getSerializable(FOOD_KEY);
		mDinerEvent = (DinerEvent)getArguments().getSerializable(DINERLIST_KEY);
        Log.v(TAG, "onCreateView" + mDinerEvent);

        View view = inflater.inflate(R.layout.babycal_diner_list, container, false);

        /* loadmoreの設定 */
    	loadMoreView = inflater.inflate(R.layout.babycal_list_loadmore, null);
        loadMoreButton = (TextView)loadMoreView.findViewById(R.id.loadMoreButton);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreData();
				adapter.notifyDataSetChanged();
			}
		});
    	// Read before setupViews because the adapter is constructed with it.
    	displaySize = getResources().getInteger(R.integer.babycal_list_item_count);

        setupViews(view);

        return view;
    }

    private void setupViews(View view) {
        mListView = (ListView)view.findViewById(android.R.id.list);
        // The footer is added before setAdapter; older platform versions accept footers only
        // before an adapter is set.
        mListView.addFooterView(loadMoreView);

        adapter = new MyDinerAdapter(getActivity(), displaySize);
        mListView.setAdapter(adapter);

    	isEditMode = false;
    }

    @Override
	public void onResume() {
        Log.v(TAG, "onResume");
		super.onResume();

		// setupData runs first so the title count and the footer check below see the freshly read
		// list.
		setupData();
        setupActionBar();
        setupLoadMoreView();
	}

    private void setupActionBar() {
        BabyCalActionBar bar = (BabyCalActionBar)getActionBarFragment();
        // The title shows the full entry count, not the shown rows: with 25 entries it reads the
        // diner label followed by (25).
        setActionBarTitle(bar,
        		getString(R.string.babycal_diner) + "("
        		+ mDinerEvent.getDinerList().size() + ")"
        		);
        setActionBarLeftAsImageButton(bar, R.drawable.cbtn_diner_b);
        setActionBarRightAsButton(bar, rightButtonText(), editButtonClicked);
    }

    private void setupLoadMoreView() {
    	// Compares the full list size with getCount, which is capped at the shown rows; when they
    	// are equal everything is on screen and the footer hides.
    	boolean loadmore = (mDinerEvent.getDinerList().size() > adapter.getCount()) ? true : false;
        if (loadmore) {
        	loadMoreView.setVisibility(View.VISIBLE);
        } else {
        	loadMoreView.setVisibility(View.GONE);
        }
    }

    private void setupData() {
    	// Each read falls back to an empty event when the DAO returns null, so DinerEvent always
    	// gets three non-null sources.
    	String path = getCurrentChildFolder();
        BreastFeedDao breastFeedDao = new BreastFeedDao(getActivity(), path);
        mBreastFeedEvent = breastFeedDao.getBreastFeedEvent();
        if (mBreastFeedEvent == null) {
        	mBreastFeedEvent = new BreastFeedEvent();
        }

        MilkFeedDao milkFeedDao = new MilkFeedDao(getActivity(), path);
        mMilkFeedEvent = milkFeedDao.getMilkFeedEvent();
        if (mMilkFeedEvent == null) {
        	mMilkFeedEvent = new MilkFeedEvent();
        }

        FoodFeedDao foodFeedDao = new FoodFeedDao(getActivity(), path);
        mFoodFeedEvent = foodFeedDao.getFoodFeedEvent();
        if (mFoodFeedEvent == null) {
        	mFoodFeedEvent = new FoodFeedEvent();
        }

        // Row positions used by the adapter, deleteIndex and onListItemClick refer to the list of
        // this rebuilt event.
        mDinerEvent = new DinerEvent(getActivity(), mBreastFeedEvent, mMilkFeedEvent, mFoodFeedEvent);
    }


    private void loadMoreData() {
    	// Raises the adapter's row limit by displaySize, then rechecks whether the footer still
    	// has more to reveal.
    	adapter.addDisplayRows(displaySize);
    	setupLoadMoreView();
    }

    private int rightButtonText() {
    	return (isEditMode) ? R.string.done : R.string.edit;
    }

    private void resetActionBarRightButton() {
    	BabyCalActionBar bar = (BabyCalActionBar)getActionBarFragment();
        setActionBarRightAsButton(bar, rightButtonText(), editButtonClicked);
    }

    /**
     * Flips edit mode, relabels the right button as done or edit, and redraws so getView shows or
     * hides each row's delete button.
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

	private View.OnClickListener deleteButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the row position set in getView.
			deleteIndex = (Integer)v.getTag();
			showConfirm(R.string.confirm_delete, deleteConfirmListener);
		}
	};

	private ConfirmDialogFragment.ConfirmDialogFragmentListener deleteConfirmListener = new ConfirmDialogFragment.ConfirmDialogFragmentListener() {
    	public void negativeButtonClicked() {
        }
        public void positiveButtonClicked() {
        	boolean deleteOk = false;
        	String path = getCurrentChildFolder();
        	// tab picks which source event owns the row, and position is the record's index inside
        	// that event's own list.
        	int tab = mDinerEvent.getDinerList().get(deleteIndex).getTab();
        	int index = mDinerEvent.getDinerList().get(deleteIndex).getPosition();

        	if (tab == DinerListItem.TAB_BREAST) {
        		BreastFeedDao breastFeedDao = new BreastFeedDao(getActivity(), path);
        		// Removal happens in memory before the save, and only the reread in the failure
        		// branch undoes it.
        		mBreastFeedEvent.removeBreastFeed(index);
        		if (breastFeedDao.saveBreastFeedEvent(mBreastFeedEvent)) {
        			deleteOk = true;
        		}
        	} else if (tab == DinerListItem.TAB_MILK) {
        		MilkFeedDao milkFeedDao = new MilkFeedDao(getActivity(), path);
        		mMilkFeedEvent.removeMilkFeed(index);
        		if (milkFeedDao.saveMilkFeedEvent(mMilkFeedEvent)) {
        			deleteOk = true;
        		}
        	} else if (tab == DinerListItem.TAB_FOOD) {
        		FoodFeedDao foodFeedDao = new FoodFeedDao(getActivity(), path);
        		mFoodFeedEvent.removeFoodFeed(index);
        		if (foodFeedDao.saveFoodFeedEvent(mFoodFeedEvent)) {
        			deleteOk = true;
        		}
        	}

        	// The title count is refreshed only after the file save reports success. On failure the
        	// data is reread from the files.
        	if (deleteOk) {
        		// Rebuilt after removal because row positions and the source indexes of later
        		// records in the same list shift down by one.
        		mDinerEvent = new DinerEvent(getActivity(), mBreastFeedEvent, mMilkFeedEvent, mFoodFeedEvent);
        		setupLoadMoreView();
        		BabyCalActionBar bar = (BabyCalActionBar)getActionBarFragment();
                setActionBarTitle(bar,
                		getString(R.string.babycal_diner) + "("
                		+ mDinerEvent.getDinerList().size() + ")"
                		);
        		showToast(getString(R.string.delete_ok));
        	} else {
        		setupData();
        	}

        	// Redraws in both branches, so rows show either the rebuilt or the reread list.
        	adapter.notifyDataSetChanged();
        }
    };

    /**
     * Reads straight from the fragment's mDinerEvent field, so replacing that field changes what
     * is shown after the next notifyDataSetChanged.
     */
    public class MyDinerAdapter extends BabyCalBaseAdapter {
    	List<String> list = new ArrayList<String>();

		public MyDinerAdapter(Context context) {
			super(context);
		}

		public MyDinerAdapter(Context context, int displayRows)	{
			super(context, displayRows);
		}

		/**
		 * Returns the smaller of list size and display rows: with 25 entries and 10 display rows
		 * it returns 10, and with 30 display rows it returns 25.
		 */
		public int getCount() {
			int count;
			if (mDinerEvent.getDinerList().size() <= getDisplayRows())	{
				count = mDinerEvent.getDinerList().size();
			} else {
				count = getDisplayRows();
			}
			return count;
		}

		public Object getItem(int position) {
			return mDinerEvent.getDinerList().get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a new view gets a ViewHolder stored in its tag, a reused one
			// reads it back, and the fields below are set again on each call.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getInflater().inflate(R.layout.babycal_list_item_baby_3lines, null);
				holder.time = (TextView)convertView.findViewById(R.id.babycalBaby3ListItemDate);
				holder.dinerText = (TextView)convertView.findViewById(R.id.babycalBaby3ListItemText);
				holder.dinerMemo = (TextView)convertView.findViewById(R.id.babycalBaby3ListItemMemo);
				holder.mind = (ImageView)convertView.findViewById(R.id.babycalBaby3ListItemMind);
				holder.delete = (Button)convertView.findViewById(R.id.babycalBaby3ListDeleteButton);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			holder.time.setText(mDinerEvent.getDinerList().get(position).getRegisteDateTime());
			holder.dinerText.setText(mDinerEvent.getDinerList().get(position).getContents());
			holder.dinerMemo.setText(mDinerEvent.getDinerList().get(position).getMemo());
			String mind = mDinerEvent.getDinerList().get(position).getMind();

			// Mind codes 0, 1 and 2 each pick one of three images; any other value leaves the
			// image as it was.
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
			// The row position rides on the delete button's tag for deleteButtonClicked to read.
			holder.delete.setTag(Integer.valueOf(position));
			holder.delete.setOnClickListener(deleteButtonClicked);

			// Even rows are white and odd rows use the base background, giving alternating
			// stripes.
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.color.white);
			} else {
				convertView.setBackgroundResource(R.color.babycal_base_background);
			}

			return convertView;
		}
	}

    /**
     * Holds a row's child views so a recycled row skips the lookups by id.
     */
    public final class ViewHolder {
		public TextView time;
		public TextView dinerText;
		public TextView dinerMemo;
		public ImageView mind;

		public Button delete;
    }

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Same mapping as delete: the row's tab selects the source list and its position selects
		// the record, which DinerEdit receives with its index and the string list; for an
		// unmatched tab, item stays null and is still passed.
		DinerListItem dinerListItem = mDinerEvent.getDinerList().get(position);
		int tab = dinerListItem.getTab();
		int index = dinerListItem.getPosition();
		Serializable item = null;

		if (tab == DinerListItem.TAB_BREAST) {
			item = (Serializable)mBreastFeedEvent.getBreastFeedList().get(index);
		} else if (tab == DinerListItem.TAB_MILK) {
			item = (Serializable)mMilkFeedEvent.getMilkFeedList().get(index);
		} else if (tab == DinerListItem.TAB_FOOD) {
			item = (Serializable)mFoodFeedEvent.getFoodFeedList().get(index);
		}

		DinerEdit dinerEdit = DinerEdit.newInstance(
				tab, item, index, "list");
		pushFragment(R.id.babycal_content_fragment, dinerEdit);
	}

	private void showToast(String string) {
		// Centered short toast built through the app's toast helper.
		Toast toast = BabycalToast.makeText(getActivity(), string, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
