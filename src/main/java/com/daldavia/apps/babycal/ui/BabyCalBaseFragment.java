/*
 * Base for content fragments: on each resume it resets the BabyCal action bar to its default
 * style, highlights the avatars only on MainMenu and MamaMenu, and asks a parent BabyCalFragment
 * to show its info banner. It also exposes the application's current child and fetus, builds data
 * folder paths from their ids, and loads a picked image scaled to the display and rotated.
 */
package com.daldavia.apps.babycal.ui;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.baby.Child;
import com.daldavia.apps.babycal.fetus.Fetus;
import com.daldavia.apps.babycal.mama.MamaMenu;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.base.ui.ActionBarFragment;
import com.daldavia.base.ui.BaseFragment;
import com.daldavia.base.util.UIUtils;

public abstract class BabyCalBaseFragment extends BaseFragment {
	
	@Override
	public void onResume() {
		super.onResume();
		if(getActionBarFragment() instanceof BabyCalActionBar){
			((BabyCalActionBar)getActionBarFragment()).setDefaultStyle();			
			((BabyCalActionBar)getActionBarFragment()).setAvatarClickable((this instanceof MainMenu)||(this instanceof MamaMenu));
		}
		
		if(getParentFragment() instanceof BabyCalFragment){
			((BabyCalFragment)getParentFragment()).showSmartInfoBanner();
		}
	}

	protected Child getCurrentChild() {
		return ((BabyCalApplication) getActivity().getApplication())
				.getCurrentChild();
	}
	
	protected Fetus getCurrentFetus(){
		return ((BabyCalApplication) getActivity().getApplication())
				.getCurrentFetus();
	}

	protected void setCurrentChild(Child child) {
		((BabyCalApplication) getActivity().getApplication())
				.setCurrentChild(child);
	}

	protected String getCurrentChildFolder() {
		// A child with id X maps to the data folder plus "X/"; a null current child fails here.
		return BabyCalUtils.getBabyCalDataFolder(this.getActivity())
				+ getCurrentChild().getBabyId() + "/";
	}
	
	protected String getCurrentFetusFolder() {
		return BabyCalUtils.getBabyCalDataFolder(this.getActivity())
				+ getCurrentFetus().getBabyId() + "/";
	}
	
	protected String getCurrentFetusFolderById(String fetusId) {
		return BabyCalUtils.getBabyCalDataFolder(this.getActivity())
				+ fetusId + "/";
	}
	
	protected String getMomFolder() {
		// The mother's files sit under a fixed id folder, the same id BabyCalActionBar checks for.
		String MomID = "MomID_001";
		return BabyCalUtils.getBabyCalDataFolder(this.getActivity())
				+ MomID + "/";
	}

	@Override
	public void setActionBarTitle(ActionBarFragment actionBar, int stringId) {
		// Type 1 is passed for every title; on BabyCalActionBar, setting a title switches to the
		// plain text title.
		actionBar.setTitleText(getString(stringId), 1);
	}

	@Override
	public void setActionBarTitle(ActionBarFragment actionBar, String title) {
		actionBar.setTitleText(title, 1);
	}
	
	
	
	protected Bitmap getAdjustDisplayBitmap(Uri uri){
		// A content URI is resolved through the media store's DATA column to a file path; a null
		// cursor means the URI path is used directly as the file path.
		Cursor c = getActivity().getContentResolver().query(uri, null, null, null, null);
		String filename;
		if(c != null){
			try {
			 c.moveToFirst();    

			   // ファイル名取得
			   int index = c.getColumnIndex(android.provider.MediaStore.Images.Media.DATA); 
			   filename = c.getString(index);
			} finally {
			   // The cursor is closed even when reading the column throws.
			   c.close();
			}
		}else{
			filename = uri.getPath();
		}

		return getAdjustDisplayBitmap(filename);
				
	}
	
	protected Bitmap getAdjustDisplayBitmap(String filePath){
		Bitmap sourceBitmap = UIUtils.getAdjustDisplayBitmapFromFile(filePath, getActivity().getWindowManager());
		// The image is scaled first, then rotated based on the same file path.
		return UIUtils.getRotatedBitmap(sourceBitmap, filePath);
	}
	
}
