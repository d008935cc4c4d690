/*
 * Shows the stored children as a list and runs in one of two modes chosen by the action-mode
 * argument. In selector mode a tap reports the child to the hosting BabySelectorActivity and the
 * right button cancels. In list mode a tap opens BabyEdit, and the right button toggles an edit
 * state that shows per-row delete buttons. The children are reread from ChildrenDao on every
 * onResume, and the adapter reads the shared mChildren field directly, so each change to that
 * field must be followed by notifyDataSetChanged. A delete goes through a confirm dialog, then
 * saves the profile and clears the child's calendar and birth records.
 */
package com.daldavia.apps.babycal.baby;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavia.apps.babycal.BabySelectorActivity;
import com.daldavia.apps.babycal.MainActivity;
import com.daldavia.apps.babycal.mama.birth.BornFetusDao;
import com.daldavia.apps.babycal.mama.birth.BornFetusProfile;
import com.daldavia.apps.babycal.ui.BabyCalBaseListFragment;
import com.daldavia.base.calendar.data.AppsDao;
import com.daldavia.base.calendar.data.SelectedAppsDao;
import com.daldavia.base.settings.SettingsActionBar;
import com.daldavia.base.ui.ConfirmDialogFragment;

import jp.co.daldavia.fw.R;

public class BabyList extends BabyCalBaseListFragment {
	private static final String TAG = "BabyList";
	/**
	 * isSelectorMode compares these case-insensitively, and any value other than the selector one
	 * gives list behaviour.
	 */
	public static final String ACTION_MODE_SELECTOR = "mode_selector";
	public static final String ACTION_MODE_LIST = "mode_list";
	private static final String ACTION_MODE_KEY = "action_mode_key";
	private static final String CHILDERN_KEY = "childern_key";

	private MyAdapter adapter;
	/**
	 * True while delete buttons are shown. It goes back to false whenever setupViews runs from
	 * onCreateView.
	 */
	private boolean isEditMode;
	/**
	 * Read directly by the adapter and the click handlers. setupData replaces the whole object, so
	 * the adapter must be notified after each replacement or removal.
	 */
	private ChildrenProfile mChildren;
	private ListView mListView;
	private String mActionMode;
	/**
	 * Baby id of the row whose delete was tapped, held until the dialog answers. A second tap
	 * before answering overwrites it.
	 */
	private String deleteId;

	/**
	 * The action mode must be non-null, because isSelectorMode calls equalsIgnoreCase on it. The
	 * children profile is only a starting value, since onResume reloads it from storage.
	 */
	public static BabyList newInstance(String actionMode, ChildrenProfile children) {
		BabyList fragment = new BabyList();
		Bundle bundle = new Bundle();
		bundle.putSerializable(ACTION_MODE_KEY, actionMode);
		bundle.putSerializable(CHILDERN_KEY, children);
		fragment.setArguments(bundle);
		return fragment;
	}

	public BabyList() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		mActionMode = (String) getArguments().getSerializable(ACTION_MODE_KEY);
		mChildren = (ChildrenProfile) getArguments().getSerializable(CHILDERN_KEY);
		Log.v(TAG, "onCreateView" + mChildren);

		View view = inflater.inflate(R.layout.babycal_baby_list, container, false);

		setupViews(view);

		return view;
	}

	private void setupViews(View view) {
		view.findViewById(R.id.pageContainer).setBackgroundColor(Color.WHITE);

		// setup list view
		mListView = (ListView) view.findViewById(android.R.id.list);
		adapter = new MyAdapter(this.getActivity());
		mListView.setAdapter(adapter);
		isEditMode = false;
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
		// Data is loaded before the action bar is built, so the title count comes from the
		// reloaded profile.
		setupData();
		setupActionBar();
	}

	private void setupActionBar() {
		SettingsActionBar actionBar = (SettingsActionBar) getActionBarFragment();

		if (isSelectorMode()) {
			setActionBarTitle(actionBar, getString(R.string.babycal_baby_selector_title));
			setActionBarLeftHidden(actionBar);
			setActionBarRightAsButton(actionBar, R.string.back, selectBackButtonClicked);
		} else {
			// The count goes in parentheses. For example, three children give the settings title
			// followed by (3).
			setActionBarTitle(actionBar, getString(R.string.babycal_settings_baby_title) + "(" + mChildren.getChildren().size() + ")");
			setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);
			setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);
		}
	}

	/**
	 * Changes only the title. A delete uses it because the count changes but the buttons stay the
	 * same.
	 */
	private void updateActionBarTitle() {
		SettingsActionBar actionBar = (SettingsActionBar) getActionBarFragment();
		setActionBarTitle(actionBar, getString(R.string.babycal_settings_baby_title) + "(" + mChildren.getChildren().size() + ")");
	}

	private boolean isSelectorMode() {
		return mActionMode.equalsIgnoreCase(ACTION_MODE_SELECTOR);
	}

	private int rightButtonText() {
		return isEditMode ? R.string.done : R.string.edit;
	}

	private void resetActionBarRightButton() {
		SettingsActionBar actionBar = (SettingsActionBar) getActionBarFragment();
		setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);
	}

	private void setupData() {
		// Rereads the stored profile each time and replaces whatever came from the arguments or
		// from an in-memory edit.
		ChildrenDao dao = new ChildrenDao(getActivity());
		mChildren = dao.getChildrenProfile();
		if (mChildren == null) {
			mChildren = new ChildrenProfile();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position indexes mChildren directly, as the adapter does, so both see the same list.
		// In selector mode the host must be a BabySelectorActivity for the cast to succeed.
		Child selected = mChildren.getChildren().get(position);
		if (isSelectorMode()) {
			((BabySelectorActivity) getActivity()).notifyChildSelected(selected);
		} else {
			pushFragment(R.id.settings_content_fragment, BabyEdit.newInstance("edit_child", selected, null));
		}
	}

	/**
	 * Keeps no copy of the data. Every call reads the outer mChildren, so a list swapped in by
	 * setupData shows up after notifyDataSetChanged.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mChildren.getChildren().size();
		}

		@Override
		public Object getItem(int position) {
			return mChildren.getChildren().get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are list positions, not baby ids. The baby id travels on the delete button's tag
			// instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Only new rows are inflated and have their child views looked up. Recycled rows reuse
			// the ViewHolder cached in the tag.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.babycal_baby_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.babycalBabyName);
				holder.info = (TextView) convertView.findViewById(R.id.babycalBabyInfo);
				holder.avatar = (ImageView) convertView.findViewById(R.id.babycalBabyAvatar);
				holder.delete = (Button) convertView.findViewById(R.id.listDelete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(mChildren.getChildren().get(position).getNameString());
			holder.info.setText(mChildren.getChildren().get(position).getInfoString(getActivity()));
			holder.avatar.setImageBitmap(mChildren.getChildren().get(position).getAvatarImage(getActivity()));

			// Both branches are needed because a recycled row may still carry the other
			// visibility.
			if (isEditMode) {
				holder.delete.setVisibility(View.VISIBLE);
			} else {
				holder.delete.setVisibility(View.GONE);
			}

			// deleteButtonClicked reads this baby id back. It is reset on every bind, since a
			// recycled row may have belonged to another child.
			holder.delete.setTag(mChildren.getChildren().get(position).getBabyId());
			holder.delete.setOnClickListener(deleteButtonClicked);

			// change background color
			if (position % 2 == 0) {
				// Even positions are white and odd ones use the base background, so position 3
				// gets the base colour. Both branches set a colour so a recycled row never keeps
				// its old one.
				convertView.setBackgroundColor(Color.WHITE);
			} else {
				convertView.setBackgroundResource(R.color.babycal_base_background);
			}

			return convertView;
		}
	}

	public final class ViewHolder {
		public ImageView avatar;
		public TextView name;
		public TextView info;
		public Button delete;
	}

	// Click Listeners
	private View.OnClickListener editButtonClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Flips edit mode and relabels the right button between Edit and Done. It then rebinds
			// the rows so their delete buttons appear or disappear.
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

	private View.OnClickListener selectBackButtonClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			((BabySelectorActivity) getActivity()).notifyChildSelectCancled();
		}
	};

	private View.OnClickListener deleteButtonClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag holds the baby id that getView stored on this button.
			deleteId = (String) v.getTag();
			showConfirm(R.string.confirm_delete, deleteConfirmListener);
		}
	};

	private ConfirmDialogFragment.ConfirmDialogFragmentListener deleteConfirmListener = new ConfirmDialogFragment.ConfirmDialogFragmentListener() {

		@Override
		public void positiveButtonClicked() {
			// The calendar entries, the deletion notice and the birth data removal depend on the
			// save succeeding.
			mChildren.removeChild(deleteId);
			// The child has already been removed from the in-memory profile, and the whole profile
			// is written back in one save.
			ChildrenDao dao = new ChildrenDao(getActivity());
			if(dao.saveChildren(mChildren)){
				//remove deleted child from calendar
				AppsDao appdao = new AppsDao(getActivity());
				// The key is the Ikuji_@_ prefix plus the baby id, the same key
				// Child.getAppIdString builds. It is removed from both the app store and the
				// selected-app store.
				appdao.removeApp("Ikuji_@_" + deleteId);
				
				// The next step casts the host to MainActivity, so a delete that succeeds must
				// happen inside that activity.
				SelectedAppsDao sappdao = new SelectedAppsDao(getActivity());
				sappdao.removeApp("Ikuji_@_" + deleteId);
				
				// remove deleted child from calendar view
				((MainActivity) getActivity()).notifyChildDeleted(deleteId);

				showMessage(R.string.delete_ok);
			
			//find baby birth data and remove
			BornFetusDao bDao = new BornFetusDao(getActivity());
			BornFetusProfile bprofile = bDao.getFetusProfile();
			// A missing birth profile becomes an empty one, so the save below still runs and
			// writes a profile without this baby.
			if(bprofile == null) bprofile = new BornFetusProfile();
			bprofile.removeFetusByBabyId(deleteId);
			bDao.saveFetus(bprofile);
			} else {
				// After a failed save the stored profile is reloaded, which undoes the in-memory
				// removal so the list matches storage.
				setupData();
			}
			
			// Runs on both outcomes, so the rows show either the removal or the reloaded data.
			adapter.notifyDataSetChanged();
			
			updateActionBarTitle();
		}

		@Override
		public void negativeButtonClicked() {
		}
	};
}
