/*
 * Shows the saved hospitals in a list whose action bar and navigation target depend on which page
 * opened it. newInstance passes the origin page and an initial profile, but onResume reloads the
 * profile from HospitalDao each time. The adapter, the title count and the listeners all read that
 * shared mHospitalProfile field. The right action-bar button toggles isEditMode, which the adapter
 * reads to show or hide each row's delete button. A delete first records the row's hospital id,
 * then asks for confirmation, then removes, saves and refreshes. Tapping a row pushes HospitalEdit
 * into the content container that matches the origin page.
 */
package com.daldavia.apps.babycal.hospital;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseListFragment;
import com.daldavia.base.calendar.CalendarActionBar;
import com.daldavia.base.settings.SettingsActionBar;
import com.daldavia.base.ui.BabycalToast;
import com.daldavia.base.ui.ConfirmDialogFragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.daldavia.fw.R;

public class HospitalList extends BabyCalBaseListFragment {
	private final static String TAG = "HospitalList";

	/**
	 * Argument keys written by newInstance and read back in onCreateView.
	 */
	private static final String FROM_PAGE_KEY = "from_page_key";
	private static final String HOSPITALLIST_KEY = "bathlist_key";

	/**
	 * Compared case-insensitively with "page_settings" and "page_calendar" in every branch; any
	 * other value, null included, falls through to the BabyCal branch.
	 */
	private String mFromPage;
	
	/**
	 * Replaced by setupData on every resume, so the value from the arguments is only used until
	 * the first onResume.
	 */
	private HospitalProfile mHospitalProfile;

	/**
	 * Read by getView to show or hide delete buttons and by rightButtonText to pick the button
	 * label.
	 */
	private boolean isEditMode;
	
    /**
     * Both values go into the bundle as Serializable, so the fragment can be recreated with the
     * same arguments.
     */
    public static HospitalList newInstance(final String fromPage, final HospitalProfile hospitalProfile) {
        HospitalList fragment = new HospitalList();
        Bundle args = new Bundle();
        args.putSerializable(FROM_PAGE_KEY, fromPage);
        args.putSerializable(HOSPITALLIST_KEY, hospitalProfile);
        fragment.setArguments(args);
        return fragment;
    }

	public HospitalList() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		// Requires creation through newInstance, because the arguments bundle is read without a
		// null check.
		mFromPage = (String) getArguments().getSerializable(FROM_PAGE_KEY);
		Log.v(TAG, "onCreateView" + mFromPage);
		mHospitalProfile = (HospitalProfile) getArguments().getSerializable(HOSPITALLIST_KEY);
		Log.v(TAG, "onCreateView" + mHospitalProfile);
		View view = inflater.inflate(R.layout.babycal_hospital_list, container, false);

		// The adapter reads mHospitalProfile at bind time, so data loaded later in onResume is
		// shown without building a new adapter.
		setupViews(view);

		return view;
	}

	private ListView mListView;
	private MyHospitalAdapter adapter;
	private void setupViews(View view) {
		/* UI Objects */
		mListView = (ListView) view.findViewById(android.R.id.list);
        adapter = new MyHospitalAdapter(getActivity());
		mListView.setAdapter(adapter);
		
		// A recreated view therefore always starts outside edit mode.
		isEditMode = false;
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();

		// Data is loaded before the action bar is built, so the title count reflects the freshly
		// loaded profile.
		setupData();
		setupActionBar();
	}
	
	private void setupActionBar() {
		// Each branch casts getActionBarFragment to a different type, so the hosting screen must
		// supply the matching action bar or the cast throws ClassCastException.
		if ("page_settings".equalsIgnoreCase(mFromPage)) {
			SettingsActionBar actionBar = (SettingsActionBar) getActionBarFragment();
			// With three stored hospitals the title reads as the hospital-information string
			// followed by "(3)".
			setActionBarTitle(actionBar, getString(R.string.babycal_hospital_information)+"("+mHospitalProfile.getHospitalCount()+")");
			setActionBarLeftAsButton(actionBar, R.string.babycal_hospital_information);
			setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);
		}else if ("page_calendar".equalsIgnoreCase(mFromPage)) {
			CalendarActionBar actionBar = (CalendarActionBar) getActionBarFragment();
			actionBar.setDetailHospitalChildStyle();
			// This branch shows the title without a count; updateActionBarTitle adds the count
			// after a delete.
			setActionBarTitle(actionBar, R.string.babycal_hospital_information);
			setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);
			setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);
		} else {
			BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
			setActionBarTitle(actionBar, getString(R.string.babycal_hospital_information)+"("+mHospitalProfile.getHospitalCount()+")");
			setActionBarLeftAsButton(actionBar, R.string.babycal_hospital_information);
			setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);
		}
	}
	
	/**
	 * Called after a delete to refresh only the count in the title, leaving both buttons as they
	 * are.
	 */
	private void updateActionBarTitle() {
		if ("page_settings".equalsIgnoreCase(mFromPage)) {
			SettingsActionBar actionBar = (SettingsActionBar) getActionBarFragment();
			setActionBarTitle(actionBar, getString(R.string.babycal_hospital_information)+"("+mHospitalProfile.getHospitalCount()+")");
		}else if ("page_calendar".equalsIgnoreCase(mFromPage)) {
			CalendarActionBar actionBar = (CalendarActionBar) getActionBarFragment();
			setActionBarTitle(actionBar, getString(R.string.babycal_hospital_information)+"("+mHospitalProfile.getHospitalCount()+")");
		} else {
			BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
			setActionBarTitle(actionBar, getString(R.string.babycal_hospital_information)+"("+mHospitalProfile.getHospitalCount()+")");
		}		
	}

	/**
	 * Also used to roll back the in-memory profile when a save fails, by reading the stored
	 * profile again.
	 */
	private void setupData() {
		HospitalDao dao = new HospitalDao(getActivity());
		mHospitalProfile = dao.getHospitalProfile();
		// If no info is stored yet, start with an empty profile
		if(mHospitalProfile == null) {
			mHospitalProfile = new HospitalProfile();
		}
	}

	/**
	 * Returns "Done" while editing and "Edit" otherwise, so the label names the next action.
	 */
	private int rightButtonText() {
		if(isEditMode){
			return R.string.done;
		}
		return R.string.edit;
	}

	/**
	 * Rebuilds only the right button, so its label follows isEditMode right after a toggle.
	 */
	private void resetActionBarRightButton() {
		if ("page_settings".equalsIgnoreCase(mFromPage)) {
			SettingsActionBar actionBar = (SettingsActionBar) getActionBarFragment();
			setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);
		} else if ("page_calendar".equalsIgnoreCase(mFromPage)) {
			CalendarActionBar actionBar = (CalendarActionBar) getActionBarFragment();
			setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);
		} else {
			BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
			setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);
		}
	}

	/**
	 * Cached on each row view through setTag, so recycled rows skip the findViewById lookups.
	 */
	public final class ViewHolder{
        public TextView name;
        public TextView tel;
        public TextView point;
        public Button delete;
    }

    /**
     * Reads straight from the outer mHospitalProfile, so changes to that field appear after
     * notifyDataSetChanged.
     */
    public class MyHospitalAdapter extends BaseAdapter {
        List<String> list = new ArrayList<String>();
        private LayoutInflater mInflater;

        public MyHospitalAdapter(Context context){
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // getHospitalCount returns 0 for a null list, so no rows are requested in that case.
            return mHospitalProfile.getHospitalCount();
        }

        @Override
        public Object getItem(int position) {
            return mHospitalProfile.getHospitalList().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id; the delete button carries the hospital's own id
            // instead.
            return position;
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.babycal_hospital_list_item, null);
                holder.name = (TextView)convertView.findViewById(R.id.babycalHospitalName);
                holder.tel = (TextView)convertView.findViewById(R.id.babycalHospitalTel);
                holder.point = (TextView)convertView.findViewById(R.id.babycalHospitalPoint);
                holder.delete = (Button)convertView.findViewById(R.id.hospitalListDelete);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.name.setText(mHospitalProfile.getHospitalList().get(position).getName());
            holder.tel.setText(mHospitalProfile.getHospitalList().get(position).getTel());
            holder.point.setText(getPointString(mHospitalProfile.getHospitalList().get(position).getPoint()));
            // Both states are set explicitly because a recycled row may still carry the other
            // visibility.
            if (isEditMode) {
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.GONE);
            }
            // The id tag is rewritten on every bind so a recycled button deletes the hospital it
            // now shows.
            holder.delete.setTag(mHospitalProfile.getHospitalList().get(position).getId());
            holder.delete.setOnClickListener(deleteButtonClicked);
            // Even positions get white and odd ones the base background; this is set on every bind
            // because recycled views keep their old colour.
            if(position%2 == 0){
                convertView.setBackgroundResource(R.color.white);
            }else {
                convertView.setBackgroundResource(R.color.babycal_base_background);
            }
	        return convertView;
	    }
	    
	    /**
	     * Maps "1" to "5" to that many solid stars padded with hollow ones to five, e.g. "3" gives
	     * three solid then two hollow; any other value, null included, gives an empty string.
	     */
	    private String getPointString(String point) {
	    	String pointString = "";
	    	if ("1".equals(point)) {
	    		pointString =	getString(R.string.babycal_hospital_solid_star) 
	    					+ 	getString(R.string.babycal_hospital_hollow_star)
	    					+ 	getString(R.string.babycal_hospital_hollow_star)
	    					+ 	getString(R.string.babycal_hospital_hollow_star)
	    					+ 	getString(R.string.babycal_hospital_hollow_star);
	    	}else if ("2".equals(point)) {
	    		pointString =	getString(R.string.babycal_hospital_solid_star) 
						+ 	getString(R.string.babycal_hospital_solid_star)
						+ 	getString(R.string.babycal_hospital_hollow_star)
						+ 	getString(R.string.babycal_hospital_hollow_star)
						+ 	getString(R.string.babycal_hospital_hollow_star);
	    	}else if ("3".equals(point)) {
	    		pointString =	getString(R.string.babycal_hospital_solid_star) 
						+ 	getString(R.string.babycal_hospital_solid_star)
						+ 	getString(R.string.babycal_hospital_solid_star)
						+ 	getString(R.string.babycal_hospital_hollow_star)
						+ 	getString(R.string.babycal_hospital_hollow_star);
	    	}else if ("4".equals(point)) {
	    		pointString =	getString(R.string.babycal_hospital_solid_star) 
						+ 	getString(R.string.babycal_hospital_solid_star)
						+ 	getString(R.string.babycal_hospital_solid_star)
						+ 	getString(R.string.babycal_hospital_solid_star)
						+ 	getString(R.string.babycal_hospital_hollow_star);
	    	}else if("5".equals(point)){
	    		pointString =	getString(R.string.babycal_hospital_solid_star) 
						+ 	getString(R.string.babycal_hospital_solid_star)
						+ 	getString(R.string.babycal_hospital_solid_star)
						+ 	getString(R.string.babycal_hospital_solid_star)
						+ 	getString(R.string.babycal_hospital_solid_star);
	    	}
	    	return pointString;
	    }
	}

    /**
     * The position indexes the same list the adapter draws from, so the tapped row and the edited
     * hospital match.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	Hospital hospital = mHospitalProfile.getHospitalList().get(position);
    	if ("page_settings".equalsIgnoreCase(mFromPage)) {
    		pushFragment(R.id.settings_content_fragment, HospitalEdit.newInstance(mFromPage, hospital));
    	} else if ("page_calendar".equalsIgnoreCase(mFromPage)) {
    		pushFragment(R.id.calendar_content_fragment, HospitalEdit.newInstance(mFromPage, hospital));
    	} else {
    		pushFragment(R.id.babycal_content_fragment, HospitalEdit.newInstance(mFromPage, hospital));
    	}
    }
	
	/**
	 * Toggles edit mode, relabels the button, then rebinds all rows so their delete buttons appear
	 * or vanish.
	 */
	private View.OnClickListener editButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(isEditMode){
				isEditMode = false;
				resetActionBarRightButton();
			}else {
				isEditMode = true;
				resetActionBarRightButton();
			}
			adapter.notifyDataSetChanged();
		}
	};

	
	/**
	 * Carries the tapped row's id from the delete button to the confirmation callback, whose
	 * methods take no arguments.
	 */
	private String deleteId;
    private View.OnClickListener deleteButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
    		deleteId = (String) v.getTag();
    		showConfirm(R.string.confirm_delete, deleteConfirmListener);
		}
	};

	private ConfirmDialogFragment.ConfirmDialogFragmentListener deleteConfirmListener = new ConfirmDialogFragment.ConfirmDialogFragmentListener() {
        @Override
        public void positiveButtonClicked() {
            // The entry is removed in memory before saving and read back from the file when the
            // save fails. Only the toast depends on the save result.
            mHospitalProfile.removeHospital(deleteId);
            HospitalDao dao = new HospitalDao(getActivity());
            if (dao.saveHospitalProfile(mHospitalProfile)) {
                showToast(getString(R.string.delete_ok));
            } else {
                setupData();
            }
            // Runs after either outcome, so the list and title count show the removal or the
            // reloaded data.
            adapter.notifyDataSetChanged();
            updateActionBarTitle();
        }

        // Cancelling leaves the profile untouched; deleteId is overwritten by the next delete tap.
        @Override
        public void negativeButtonClicked() {
        }
    };
    
    /**
     * Shows a short toast centred both horizontally and vertically.
     */
    private void showToast(final String string) {
    	Toast toast = BabycalToast.makeText(this.getActivity(), string, Toast.LENGTH_SHORT);
    	toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
    	toast.show();
    }


}
