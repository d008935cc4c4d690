/*
 * Shows the stored hospital entries as a list of name, phone and star rating, lets the user switch
 * an edit mode that reveals a delete button on each row, and opens an editor for a tapped row. On
 * every onResume the profile is reloaded from HospitalMamaDao, and then the action bar is rebuilt.
 * The from-page string picks the action bar type and the container the editor is pushed into:
 * "page_settings", "page_calendar", or anything else. The adapter reads mHospitalProfile directly,
 * so rows change by replacing or mutating that field and then calling notifyDataSetChanged.
 */
package com.daldavia.apps.babycal.mama.hospital;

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

public class HospitalMamaList extends BabyCalBaseListFragment {

	private static final String TAG = "HospitalList";

	/**
	 * Argument keys; onCreateView reads back with the same keys that newInstance writes.
	 */
	private static final String FROM_PAGE_KEY ="from_page_key";
	private static final String HOSPITALLIST_KEY ="bathlist_key";

	/**
	 * Compared case-insensitively against literal page names, so a null or unknown value falls
	 * through to the BabyCal branch in every switch below.
	 */
	private String mFromPage;

	/**
	 * Read by rightButtonText and by the adapter for each row's delete button; setupViews resets
	 * it to false whenever the view is recreated.
	 */
	private boolean isEditMode;

	private ListView mListView;

	private MyHospitalAdapter adapter;

	/**
	 * Set from the arguments in onCreateView, then replaced on every onResume by setupData, which
	 * never leaves it null.
	 */
	private HospitalMamaProfile mHospitalProfile;

	/**
	 * Carries the row's id from the delete button tap to the confirm callback, whose methods take
	 * no parameters.
	 */
	private String deleteId;

    /**
     * Puts both values into the argument bundle so they are available again when onCreateView runs
     * after the fragment is recreated.
     */
    public static HospitalMamaList newInstance(String fromPage,
    		HospitalMamaProfile hospitalProfile) {
        HospitalMamaList fragment = new HospitalMamaList();

        Bundle bundle = new Bundle();
        bundle.putSerializable(FROM_PAGE_KEY, fromPage);
        bundle.putSerializable(HOSPITALLIST_KEY, hospitalProfile);
        fragment.setArguments(bundle);
        return fragment;
    }

    public HospitalMamaList() {
        Log.v(TAG, "constructor");
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		// Assumes creation through newInstance: with the bare constructor getArguments returns
		// null and this call throws.
		mFromPage = (String) getArguments().getSerializable(FROM_PAGE_KEY);
		Log.v(TAG, "onCreateView" + mFromPage);
		mHospitalProfile = (HospitalMamaProfile) getArguments().getSerializable(HOSPITALLIST_KEY);
		Log.v(TAG, "onCreateView" + mHospitalProfile);
		// The list must be found under android.R.id.list in this layout, or the setAdapter call
		// below fails on a null view.
		View view = inflater.inflate(R.layout.babycal_mama_diary_list, container, false);
		setupViews(view);
		return view;
	}

	private void setupViews(View view) {
		mListView = (ListView) view.findViewById(android.R.id.list);
		adapter = new MyHospitalAdapter(getActivity());
		mListView.setAdapter(adapter);
		isEditMode = false;
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
		// setupData must run first because every action bar title is built from the reloaded
		// profile's count.
		setupData();
	    setupActionBar();
	}

    private void setupActionBar() {
    	// Each branch casts the action bar to its page's type and sets the same title, left label
    	// and right button; for example, with three entries the title is the hospital-information
    	// string followed by "(3)". Only the last branch also calls setMamaStyle.
    	if ("page_settings".equalsIgnoreCase(mFromPage)) {
    		SettingsActionBar settingActionBar = (SettingsActionBar) getActionBarFragment();
    		setActionBarTitle(settingActionBar, getString(R.string.babycal_hospital_information) + "(" +  mHospitalProfile.getHospitalCount()+ ")");
    		setActionBarLeftAsButton(settingActionBar, R.string.babycal_hospital_information);
    		setActionBarRightAsButton(settingActionBar, rightButtonText(), editButtonClicked);
    	} else if ("page_calendar".equalsIgnoreCase(mFromPage)) {
    		CalendarActionBar calendarActionBar
    		= (CalendarActionBar) getActionBarFragment();
    		setActionBarTitle(calendarActionBar, getString(R.string.babycal_hospital_information) + "(" +  mHospitalProfile.getHospitalCount()+ ")");
    		setActionBarLeftAsButton(calendarActionBar, R.string.babycal_hospital_information);
    		setActionBarRightAsButton(calendarActionBar, rightButtonText(), editButtonClicked);
    	} else {
    		BabyCalActionBar babycalActionBar
    		= (BabyCalActionBar) getActionBarFragment();
    		babycalActionBar.setMamaStyle();
    		setActionBarTitle(babycalActionBar, getString(R.string.babycal_hospital_information) + "(" + mHospitalProfile.getHospitalCount()+ ")");
    		setActionBarLeftAsButton(babycalActionBar, R.string.babycal_hospital_information);
    		setActionBarRightAsButton(babycalActionBar, rightButtonText(), editButtonClicked);
    	}
    }

    /**
     * Used after a delete to refresh only the count in the title, leaving both buttons as they
     * are.
     */
    private void updateActionBarTitle() {
    	if ("page_settings".equalsIgnoreCase(mFromPage)) {
    		SettingsActionBar settingActionBar = (SettingsActionBar) getActionBarFragment();
    		setActionBarTitle(settingActionBar, getString(R.string.babycal_hospital_information) + "(" + mHospitalProfile.getHospitalCount()+ ")");
    	} else if ("page_calendar".equalsIgnoreCase(mFromPage)) {
    		CalendarActionBar calendarActionBar
    		= (CalendarActionBar) getActionBarFragment();
    		setActionBarTitle(calendarActionBar, getString(R.string.babycal_hospital_information) + "(" + mHospitalProfile.getHospitalCount()+ ")");
    	} else {
    		BabyCalActionBar babycalActionBar
    		= (BabyCalActionBar) getActionBarFragment();
    		setActionBarTitle(babycalActionBar, getString(R.string.babycal_hospital_information) + "(" + mHospitalProfile.getHospitalCount()+ ")");
    	}
    }

	private void setupData() {
		HospitalMamaDao  hospitalProfileDao = new HospitalMamaDao(getActivity());
		mHospitalProfile = hospitalProfileDao.getHospitalMamaProfile();
		// When nothing is stored, an empty profile makes the count and the list show 0 instead of
		// failing on null.
		if (mHospitalProfile == null) {
			mHospitalProfile = new HospitalMamaProfile();
		}
	}

	private int rightButtonText() {
		// The label names what the next tap does: "done" while editing, "edit" otherwise.
		return isEditMode ? R.string.done : R.string.edit;
	}

	private void resetActionBarRightButton() {
        if ("page_settings".equalsIgnoreCase(mFromPage)) {
        	SettingsActionBar settingsActionBar
    		= (SettingsActionBar) getActionBarFragment();
        	setActionBarRightAsButton(settingsActionBar, rightButtonText(), editButtonClicked);
        } else if ("page_calendar".equalsIgnoreCase(mFromPage)) {
        	CalendarActionBar calendarActionBar
    		= (CalendarActionBar) getActionBarFragment();
        	setActionBarRightAsButton(calendarActionBar, rightButtonText(), editButtonClicked);
        } else {
        	BabyCalActionBar babyCalActionBar
    		= (BabyCalActionBar) getActionBarFragment();
        	setActionBarRightAsButton(babyCalActionBar, rightButtonText(), editButtonClicked);
        }
	}

    private View.OnClickListener editButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Each tap flips the mode, relabels the button, then redraws every visible row so
        	// getView shows or hides its delete button.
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
        	// The tag is the hospital id written by getView for this row.
        	deleteId = (String) v.getTag();
        	showConfirm(R.string.confirm_delete, deleteConfirmListener);
        }
    };

    private ConfirmDialogFragment.ConfirmDialogFragmentListener deleteConfirmListener = new ConfirmDialogFragment.ConfirmDialogFragmentListener() {
        @Override
        public void positiveButtonClicked() {
    		// The row is removed in memory before saving and read back from the file if the save
    		// fails; only the toast depends on the result.
    		mHospitalProfile.removeHospital(deleteId);
    		HospitalMamaDao  hospitalMamaDao = new HospitalMamaDao(getActivity());
    		if (hospitalMamaDao.saveHospitalProfile(mHospitalProfile)) {
    			// On success the row is already gone from mHospitalProfile.
    			showToast(getString(R.string.delete_ok));
    		} else {
    			// Replacing the field is enough for the list, since the adapter reads
    			// mHospitalProfile on every call.
    			setupData();
    		}
        	// Runs on both outcomes; after a successful delete from three entries the rows drop to
        	// two and the title reads "(2)".
        	adapter.notifyDataSetChanged();
        	updateActionBarTitle();
        }
		@Override
		public void negativeButtonClicked() {
		}
    };

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The position indexes the profile list directly, in the same order the adapter draws the
        // rows.
        HospitalMama hospital = mHospitalProfile.getHospitalList().get(position);
        if ("page_settings".equalsIgnoreCase(mFromPage)) {
        	pushFragment(R.id.settings_content_fragment, HospitalMamaEdit.newInstance(mFromPage, hospital));
        } else if ("page_calendar".equalsIgnoreCase(mFromPage)) {
        	pushFragment(R.id.calendar_content_fragment, HospitalMamaEdit.newInstance(mFromPage, hospital));
        } else {
        	pushFragment(R.id.babycal_content_fragment, HospitalMamaEdit.newInstance(mFromPage, hospital));
        }
    }

	/**
	 * Reads every row from the outer mHospitalProfile at the time of each call, so it holds no
	 * copy that could fall out of step.
	 */
	public class MyHospitalAdapter extends BaseAdapter {

	    List<String> list = new ArrayList<String>();

	    private LayoutInflater mInflater;

	    public MyHospitalAdapter(Context context) {
	        this.mInflater = LayoutInflater.from(context);
	    }

	    @Override
	    public int getCount() {
	        return mHospitalProfile.getHospitalCount();
	    }

	    @Override
	    public Object getItem(int position) {
	        return mHospitalProfile.getHospitalList().get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        // The item id is the position itself, so after a delete the same id refers to a
	        // different entry.
	        return position;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder = null;
	        // On first inflation the child views are looked up once and cached in the row's tag;
	        // recycled rows reuse that holder.
	        if (convertView == null) {
	            holder = new ViewHolder();
	            convertView = mInflater.inflate(R.layout.babycal_mama_hospital_list_item, null);
	            holder.name = (TextView) convertView.findViewById(R.id.babycalHospitalName);
	            holder.tel = (TextView) convertView.findViewById(R.id.babycalHospitalTel);
	            holder.point = (TextView) convertView.findViewById(R.id.babycalHospitalPoint);
	            holder.delete = (Button) convertView.findViewById(R.id.hospitalListDelete);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
            holder.name.setText(mHospitalProfile.getHospitalList().get(position).getName());
            holder.tel.setText(mHospitalProfile.getHospitalList().get(position).getTel());
            holder.point.setText(getPointString(mHospitalProfile.getHospitalList().get(position).getPoint()));
            // Both states are set on each bind because a recycled row may still carry the other
            // visibility.
            if (isEditMode) {
            	holder.delete.setVisibility(View.VISIBLE);
            } else {
            	holder.delete.setVisibility(View.GONE);
            }
            // The tag and listener are rewritten on each bind so a recycled button deletes the
            // entry now at this position.
            holder.delete.setTag(mHospitalProfile.getHospitalList().get(position).getId());
            holder.delete.setOnClickListener(deleteButtonClicked);
            // Rows alternate backgrounds: even positions such as 0 and 2 are white, odd ones use
            // the menu color.
            if (position % 2 == 0) {
                convertView.setBackgroundResource(R.color.white);
            } else {
                convertView.setBackgroundResource(R.color.babycal_mama_menu);
            }
	        return convertView;
	    }
	}

    // Builds a five-star rating string from a point value of "1" to "5"
    private String getPointString(String point) {
        // Any other value, including null, "0" or "6", keeps the empty string, so that row shows
        // no stars.
        String starString ="";
        if ("1".equals(point)) {
        	// Each branch puts the solid stars first and fills up to five with hollow ones; "3"
        	// gives three solid then two hollow.
        	starString = getString(R.string.babycal_hospital_solid_star)
        				+ getString(R.string.babycal_hospital_hollow_star)
        				+ getString(R.string.babycal_hospital_hollow_star)
        				+ getString(R.string.babycal_hospital_hollow_star)
        				+ getString(R.string.babycal_hospital_hollow_star);
        } else if ("2".equals(point)) {
        	starString = getString(R.string.babycal_hospital_solid_star)
        				+ getString(R.string.babycal_hospital_solid_star)
        				+ getString(R.string.babycal_hospital_hollow_star)
        				+ getString(R.string.babycal_hospital_hollow_star)
        				+ getString(R.string.babycal_hospital_hollow_star);
        } else if ("3".equals(point)) {
        	starString = getString(R.string.babycal_hospital_solid_star)
        				+ getString(R.string.babycal_hospital_solid_star)
        				+ getString(R.string.babycal_hospital_solid_star)
        				+ getString(R.string.babycal_hospital_hollow_star)
        				+ getString(R.string.babycal_hospital_hollow_star);
        } else if ("4".equals(point)) {
        	starString = getString(R.string.babycal_hospital_solid_star)
        				+ getString(R.string.babycal_hospital_solid_star)
        				+ getString(R.string.babycal_hospital_solid_star)
        				+ getString(R.string.babycal_hospital_solid_star)
        				+ getString(R.string.babycal_hospital_hollow_star);
        } else if ("5".equals(point)) {
        	starString = getString(R.string.babycal_hospital_solid_star)
        				+ getString(R.string.babycal_hospital_solid_star)
        				+ getString(R.string.babycal_hospital_solid_star)
        				+ getString(R.string.babycal_hospital_solid_star)
        				+ getString(R.string.babycal_hospital_solid_star);
        }

        return starString;
	}

	/**
	 * Per-row cache of the four child views, kept as the row view's tag.
	 */
	public final class ViewHolder {
	    public TextView name;
	    public TextView tel;
	    public TextView point;
	    public Button delete;
	}

	private void showToast(String string) {
		// The toast is centered on screen instead of at the default position.
		Toast toast = BabycalToast.makeText(getActivity(), string, Toast.LENGTH_SHORT);
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.show();
	}

}
