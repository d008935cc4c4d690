/*
 * A list fragment shows the stored fetus entries in one of two ways, chosen by a mode string
 * passed in its arguments. In the selector modes, tapping a row reports the choice to the host
 * FetusSelectorActivity, and the Back button cancels. In any other mode, the list serves as
 * settings: tapping a row opens FetusEdit, and an Edit button reveals a delete button on each row.
 * The arguments supply a first profile, but setupData in onResume replaces mFetus with the profile
 * read from FetusDao. The adapter, the action bar count and the delete listener all read mFetus
 * directly. A delete asks for confirmation first; only if the profile save succeeds does it remove
 * the menu entries, notify MainActivity and update the born-baby record.
 */
package com.daldavia.apps.babycal.fetus;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.FetusSelectorActivity;
import com.daldavia.apps.babycal.MainActivity;
import com.daldavia.apps.babycal.mama.birth.BornFetusDao;
import com.daldavia.apps.babycal.mama.birth.BornFetusProfile;
import com.daldavia.apps.babycal.ui.BabyCalBaseListFragment;
import com.daldavia.base.calendar.data.AppsDao;
import com.daldavia.base.calendar.data.SelectedAppsDao;
import com.daldavia.base.settings.SettingsActionBar;
import com.daldavia.base.ui.BabycalToast;
import com.daldavia.base.ui.ConfirmDialogFragment.ConfirmDialogFragmentListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.daldavia.fw.R;

public class FetusList extends BabyCalBaseListFragment {
	
	private static final String TAG = "BabyList";

	/**
	 * Both selector values pick the selector layout and action bar, and the manage value also
	 * hides the "MomID_001" entry; any other value, including ACTION_MODE_LIST, gives the settings
	 * list.
	 */
	public static final String ACTION_MODE_LIST = "mode_list";
	public static final String ACTION_MODE_SELECTOR = "mode_selector";
	public static final String ACTION_MODE_SELECTOR_MANAGE = "mode_selector_manage";
	/**
	 * Keys under which newInstance stores the mode and profile and onCreateView reads them back.
	 */
	private static final String ACTION_MODE_KEY = "action_mode_key";
	private static final String FETUS_KEY = "fetus_key";
	
	/**
	 * Read in onCreateView; isSelectorMode and every later step rely on it being set by then.
	 */
	private String mActionMode;
	private ListView mListView;
	private FetusProfile mFetus;
	private MyAdapter adapter;
	/**
	 * Decides whether the row delete buttons show and whether the right button reads Edit or Done;
	 * setupViews resets it to false each time the view is built.
	 */
	private boolean isEditMode;
	
	/**
	 * Set by a row's delete button and read by the confirm listener, so it carries the id from the
	 * first click to the confirmation.
	 */
	private String deleteId;
	
	/**
	 * Both values go into the arguments as Serializable, so the fragment can be rebuilt from them;
	 * the profile may be null.
	 */
	public static FetusList newInstance(String actionMode, FetusProfile children) {
		FetusList fragment = new FetusList();
		Bundle bundle = new Bundle();
		bundle.putSerializable(ACTION_MODE_KEY, actionMode);
		bundle.putSerializable(FETUS_KEY, children);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	public FetusList() {
		Log.v(TAG, "constructor");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		View view = null;
		mActionMode = (String) getArguments().getSerializable(ACTION_MODE_KEY);
		mFetus = (FetusProfile) getArguments().getSerializable(FETUS_KEY);
		// In manage mode, the "MomID_001" entry is dropped so that it cannot be selected.
		if(ACTION_MODE_SELECTOR_MANAGE.equalsIgnoreCase(mActionMode)
				&& mFetus != null) {
			for(int i=0 ; i<mFetus.getFetus().size() ; i++) {
				if("MomID_001".equalsIgnoreCase(mFetus.getFetus().get(i).getBabyId())) {
					mFetus.getFetus().remove(i);
				}
			}
		}
		Log.v(TAG, "onCreateView" + mFetus);
		if(isSelectorMode()) {
			view = inflater.inflate(R.layout.babycal_fetus_list, container, false);	
		}
		else {
			view = inflater.inflate(R.layout.babycal_baby_list, container, false);
		}
		setupViews(view);
		return view;
	}
	
	private void setupViews(View view) {
		// Both layouts must contain pageContainer and android.R.id.list.
		View pageContainer = view.findViewById(R.id.pageContainer);
		pageContainer.setBackgroundColor(Color.WHITE);
		mListView = (ListView) view.findViewById(android.R.id.list);
		// The adapter holds no copy of the data and reads mFetus on every call, so changing mFetus
		// and calling notifyDataSetChanged is enough to refresh the rows.
		adapter = new MyAdapter(getActivity());
		mListView.setAdapter(adapter);
		isEditMode = false;
	}
	
	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
		// Data is loaded before the action bar is set up, because the settings title shows the
		// entry count.
		setupData();
		setupActionBar();
	}
	
	private void setupActionBar() {
		SettingsActionBar actionBar = (SettingsActionBar) getActionBarFragment();
		if(isSelectorMode()) {
			actionBar.setMamaStyle();
			setActionBarTitle(actionBar, getString(R.string.babycal_fetus_selector_title));
			setActionBarLeftHidden(actionBar);
			setActionBarRightAsButton(actionBar, R.string.back, selectBackButtonClicked); 
		}
		else {
			// The count is added to the title, so three entries give the title followed by "(3)".
			setActionBarTitle(actionBar, getString(R.string.babycal_fetus_setting_title) 
					+ "(" + mFetus.getFetus().size() + ")");
			setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);
			setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);
		}
	}
	
	private void updateActionBarTitle() {
		SettingsActionBar actionBar = (SettingsActionBar) getActionBarFragment();
		setActionBarTitle(actionBar, getString(R.string.babycal_fetus_setting_title)
				+ "(" + mFetus.getFetus().size() + ")");
	}
	
	private boolean isSelectorMode() {
		return mActionMode.equalsIgnoreCase(ACTION_MODE_SELECTOR) 
				|| mActionMode.equalsIgnoreCase(ACTION_MODE_SELECTOR_MANAGE);
	}
	
	private int rightButtonText() {
		// Done while editing, Edit otherwise.
		return isEditMode ? R.string.done : R.string.edit;
	}
	
	private void resetActionBarRightButton() {
		SettingsActionBar actionBar = (SettingsActionBar) getActionBarFragment();
		setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked); 
	}
	
	private void setupData() {
		// A missing stored profile becomes an empty one, so the adapter and the title count see
		// zero entries rather than null.
		FetusDao dao = new FetusDao(getActivity());
		mFetus = dao.getFetusProfile();
		
		if(mFetus == null) {
			mFetus = new FetusProfile();
		}
		// The manage-mode filter is applied again here because the stored profile still contains
		// the "MomID_001" entry.
		if(ACTION_MODE_SELECTOR_MANAGE.equalsIgnoreCase(mActionMode)
				&& mFetus != null) {
			for(int i=0 ; i<mFetus.getFetus().size() ; i++) {
				if("MomID_001".equalsIgnoreCase(mFetus.getFetus().get(i).getBabyId())) {
					mFetus.getFetus().remove(i);
				}
			}
		}
	}
	
	private void showToast(String message) {
		Toast toast = BabycalToast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Rows map one to one onto list indexes, since getItem and getItemId both use the position
		// as given.
		Fetus selected = mFetus.getFetus().get(position);
		// In selector modes the host activity must be a FetusSelectorActivity, because of the
		// cast.
		if(isSelectorMode()) {
			((FetusSelectorActivity) getActivity()).notifyFetusSelected(selected);
		} else {
			pushFragment(R.id.settings_content_fragment, FetusEdit.newInstance("edit_fetus", selected));
		}
	}

	private OnClickListener editButtonClicked = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Flips the mode, relabels the right button and redraws the rows so that their delete
			// buttons appear or hide.
			if(isEditMode) {
				isEditMode = false;
				resetActionBarRightButton();
			} else {
				isEditMode = true;
				resetActionBarRightButton();
			}
			adapter.notifyDataSetChanged();
		}
	};
	
	private OnClickListener selectBackButtonClicked = new OnClickListener(){
		@Override
		public void onClick(View v) {
			((FetusSelectorActivity) getActivity()).notifyFetusSelectCancled();
		}
	};
	
	private OnClickListener deleteButtonClicked = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// The tag holds the baby id that getView stored on this row's button.
			deleteId = (String) v.getTag();
			// The "MomID_001" entry only shows a warning and is never offered for deletion.
			if("MomID_001".equalsIgnoreCase(deleteId)) {
				showWarning(R.string.babycal_fetus_alert_temp_fetus);
			} else {
				showConfirm(R.string.confirm_delete, deleteConfirmListener);
			}
		}
	};
	
	private ConfirmDialogFragmentListener deleteConfirmListener = new ConfirmDialogFragmentListener(){
		@Override
		public void positiveButtonClicked() {
			//fetus profile
			mFetus.removeFetus(deleteId);
			FetusDao dao = new FetusDao(getActivity());
			// Menu entries, MainActivity, the toast and the born-baby record are updated only if
			// the profile save succeeds. The host activity must be a MainActivity.
			if(dao.saveFetus(mFetus)) {
				//home menu
				AppsDao appdao = new AppsDao(getActivity());
				appdao.removeApp("Ikuji_@_" + deleteId);
				//selected menu
				SelectedAppsDao sappdao = new SelectedAppsDao(getActivity());
				sappdao.removeApp("Ikuji_@_" + deleteId);
				//update main activity
				((MainActivity) getActivity()).notifyFetusDeleted(deleteId);
				//toast
				showToast(getString(R.string.delete_ok));
			//bornbaby profile
			BornFetusDao bDao = new BornFetusDao(getActivity());
			BornFetusProfile bprofile = bDao.getFetusProfile();
			// When no born-baby record is stored, an empty profile is saved.
			if(bprofile == null) {
				bprofile = new BornFetusProfile();
			}
			bprofile.removeFetusByFetusId(deleteId);
			bDao.saveFetus(bprofile);
			} else {
				// When the save fails, the list is reloaded from storage so that it shows the
				// stored data again.
				setupData();
			}
			
			// Both branches redraw the list and refresh the count in the title.
			adapter.notifyDataSetChanged();
			updateActionBarTitle();
		}
		@Override
		public void negativeButtonClicked() {
		}
	};

	public class MyAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		public MyAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mFetus.getFetus().size();
		}

		@Override
		public Object getItem(int position) {
			return mFetus.getFetus().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Recycled rows reuse the holder stored in their tag, so the findViewById lookups
			// happen only once per row view.
			if(convertView == null)
			{
				holder=new ViewHolder();
				convertView = mInflater.inflate(R.layout.babycal_fetus_list_item, null);
				holder.name = (TextView)convertView.findViewById(R.id.babycalFetusName);
				holder.info = (TextView)convertView.findViewById(R.id.babycalFetusInfo);
				holder.sex = (TextView)convertView.findViewById(R.id.babycalFetusSex);
				holder.avatar = (ImageView)convertView.findViewById(R.id.babycalFetusAvatar);
				holder.delete = (Button) convertView.findViewById(R.id.listDelete);
				convertView.setTag(holder);
			}
			else
			{
				holder=(ViewHolder)convertView.getTag();
			}
			holder.name.setText(mFetus.getFetus().get(position).getFirstName());
			// The entry with id "MomID_001" gets a fixed mama avatar and blank sex and info
			// fields.
			if("MomID_001".equalsIgnoreCase(mFetus.getFetus().get(position).getBabyId())) {
				//mom entry shows no sex and info, only the mama avatar
				holder.sex.setText("");
				holder.info.setText("");
				holder.avatar.setImageBitmap(
						((BitmapDrawable) getResources().getDrawable(R.drawable.cbtn_mama_f)).getBitmap());
			} else {
				holder.sex.setTextColor(Color.BLACK);
				holder.sex.setText(mFetus.getFetus().get(position).getGenderBG());
				// The birthday must have at least ten characters, and its first ten are read as
				// yyyy-MM-dd; getDays returns "" when they cannot be parsed.
				String timeStr = getDays(mFetus.getFetus().get(position).getBirthday().substring(0, 10));
				holder.info.setTextColor(Color.BLACK);
				if("".equalsIgnoreCase(timeStr)) {
					holder.info.setText("");
				} else {
					int timeI = Integer.parseInt(timeStr);
					// A due date ten days ahead shows 10 with the labels; a negative count (a past
					// date) leaves the info blank.
					if(timeI >= 0) {
						BabyCalApplication ap = (BabyCalApplication) getActivity().getApplication();
						//language index 2 puts the number before the label
						if(2 == ap.getCurrentLanguageIndex()) {
							holder.info.setText( timeI + " " + getString(R.string.babycal_mama_menu_title1));
						} else {
							holder.info.setText(getString(R.string.babycal_mama_menu_title1) + timeI + getString(R.string.babycal_mama_menu_title2));
						}
					} else {
						holder.info.setText("");
					}
				}
				holder.avatar.setImageBitmap(mFetus.getFetus().get(position).getAvatarImage(getActivity()));
			}
			if(isEditMode) {
				holder.delete.setVisibility(View.VISIBLE);
			} else {
				holder.delete.setVisibility(View.GONE);
			}
			// The id and listener are set on every bind, because a recycled row may now show a
			// different entry.
			holder.delete.setTag(mFetus.getFetus().get(position).getBabyId());
			holder.delete.setOnClickListener(deleteButtonClicked);
			// Even rows are white; odd rows take a background colour that depends on the mode.
			if(position%2==0){   
		        convertView.setBackgroundColor(Color.WHITE);   
		    }else{
		    	if(isSelectorMode()) {
		    		convertView.setBackgroundResource(R.color.babycal_mama_menu);   
		    	} else {
		    		convertView.setBackgroundResource(R.color.babycal_base_background);
		    	}
		    } 
			return convertView;
		} 
	}
	/**
	 * Caches the child views of one row so that getView can rebind it without searching again.
	 */
	public final class ViewHolder
	{
		public TextView name;
		public TextView sex;
		public TextView info;
		public ImageView avatar;
		public Button delete;
	}

	//days from today until the given date, or "" if it cannot be parsed
	public String getDays(String timeStr) {
		// Returns the signed number of days from today to the given yyyy-MM-dd date, or "" if it
		// cannot be parsed.
		String dateEnd = timeStr;
		String days = ""; 
	    
		DateFormat df= new SimpleDateFormat("yyyy-MM-dd");
		Date date1;
		try {
			date1 = df.parse(dateEnd);
			Date date2= new Date(System.currentTimeMillis());
			// Formatting today and parsing it back drops the time of day, so both dates fall at
			// midnight in the default time zone.
			date2=df.parse(df.format(date2));
			
			// The millisecond gap is divided into days and rounded to the nearest day, so a date
			// ten days ahead gives "10". A 23- or 25-hour gap across a clock change still gives 1.
			double res=(date1.getTime()-date2.getTime())/1000.0/60.0/60.0/24.0;
			days = String.valueOf((int)StrictMath.round(res)); 
		
		} catch (ParseException e) {
			e.printStackTrace();
		}	
		return days;
	}
	
}
