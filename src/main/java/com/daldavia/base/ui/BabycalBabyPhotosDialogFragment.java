/*
 * Lets the user choose between taking a photo with the camera and picking an image through a
 * content picker. It then starts that activity for a result on the host activity, using a request
 * code chosen from the screen mode given to newInstance, so the result arrives in the host's
 * onActivityResult. The mode and the listener are static and shared by all instances, and
 * onDestroy clears the listener. Cancel clears the stored mom image name in the application.
 */
package com.daldavia.base.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.MainActivity;
import com.daldavia.apps.babycal.SetupActivity;
import com.daldavia.base.util.ConfigUtils;

import jp.co.daldavia.fw.R;

/**
 * 写真追加方法（カメラ／アルバムから）を選択するダイアログ
 */
public class BabycalBabyPhotosDialogFragment extends DialogFragment{
	
	/** 
	 * Constant variable.<br>
	 * ログ用TAG
	 */
	public static String TAG = "BabycalBabyPhotosDialogFragment";
	
	private AlertDialog alert;
	private Button mBabycalBabyTakePhotos;
	private Button mBabycalBabySelectPhoto;
	private Button mBabycalBabyCanel;
	static BabycalBabyPhotosDialogFragmentListener sListener;
	/**
	 * Static, so the latest newInstance call decides the mode for any instance; if newInstance was
	 * never called it stays null and both click handlers fall through to their final else branch.
	 */
	private static ActionMode mActionMode;
	/**
	 * 画面種別識別用モード
	 */
	public static enum ActionMode {
		BABY_MODE,			//赤ちゃん画面
		FETUS_MANAGE_MODE_FETUS,	//胎児管理画面 胎児モード
		FETUS_MANAGE_MODE_MOM,	//胎児管理画面 ママモード
		CALENDAR_MODE_FETUS,//カレンダー画面　胎児モード
		CALENDAR_MODE_MOM,	//カレンダー画面　ママモード
		BABYCAL_PHOTO_MODE	//ベイカル用写真共有画面　赤ちゃんモード
	}
	
	public static BabycalBabyPhotosDialogFragment newInstance(ActionMode actionMode){
		BabycalBabyPhotosDialogFragment dialog = new BabycalBabyPhotosDialogFragment();
		mActionMode = actionMode;
		return dialog;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder b = null;
		if (ConfigUtils.hasHoneycomb()) {
			// Builds on the current activity, unlike the upload dialog, which uses a stored
			// context.
			b = new AlertDialog.Builder(getActivity (), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} 
		else {
			b = new AlertDialog.Builder(getActivity ());
		}
		alert = b.create();
		LayoutInflater layoutInflater = (LayoutInflater) (alert.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		View view = layoutInflater.inflate(R.layout.babycal_baby_photos_dialog, null);
		mBabycalBabyTakePhotos = (Button) view.findViewById(R.id.babycalBabyTakePhotos);
		mBabycalBabySelectPhoto = (Button) view.findViewById(R.id.babycalBabySelectPhoto);
		mBabycalBabyCanel = (Button) view.findViewById(R.id.babycalBabyCanel);
		
		mBabycalBabyTakePhotos.setOnClickListener(takePhotos);
		mBabycalBabySelectPhoto.setOnClickListener(selectPhoto);
		mBabycalBabyCanel.setOnClickListener(canel);
		
		alert.setView(view);
		alert.show();
		
		return alert;
	}
	
	private View.OnClickListener takePhotos = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
			// Asks the camera app for a screen orientation; the value 2 is passed through
			// unchanged.
			intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION,  
					2);
			// In BABY_MODE the host may be MainActivity or SetupActivity, both using
			// MainActivity's camera code; with any other host nothing is launched, but the
			// listener still runs and the dialog closes. All other modes cast the host to
			// MainActivity. FETUS_MANAGE_MODE_MOM, and a null mode, reach the final else branch.
			if (mActionMode == ActionMode.BABY_MODE) {
				if (getActivity() instanceof MainActivity) {
					((MainActivity)getActivity()).startActivityForResult(intent, MainActivity.REQUEST_BABY_CODE_CAMERA);
				} else if (getActivity() instanceof SetupActivity) {
					((SetupActivity)getActivity()).startActivityForResult(intent, MainActivity.REQUEST_BABY_CODE_CAMERA); 
				}
			} else if (mActionMode == ActionMode.FETUS_MANAGE_MODE_FETUS) {
				((MainActivity)getActivity()).startActivityForResult(intent, MainActivity.REQUEST_FETUS_MANAGE_CODE_FETUS_CAMERA);
			} else if (mActionMode == ActionMode.CALENDAR_MODE_FETUS) {
				((MainActivity)getActivity()).startActivityForResult(intent, MainActivity.REQUEST_CALENDAR_CODE_FETUS_CAMERA);
			}else if (mActionMode == ActionMode.CALENDAR_MODE_MOM) {
				((MainActivity)getActivity()).startActivityForResult(intent, MainActivity.REQUEST_CALENDAR_CODE_MOM_CAMERA);
			}else if (mActionMode == ActionMode.BABYCAL_PHOTO_MODE) {
				((MainActivity)getActivity()).startActivityForResult(intent, MainActivity.REQUEST_BABYCAL_MODE_CAMERA);
			}else { 
				((MainActivity)getActivity()).startActivityForResult(intent, MainActivity.REQUEST_FETUS_MANAGE_CODE_MOM_CAMERA);
			}
			// Called after the activity is started and before dismissing, so the listener runs
			// while the dialog is still showing.
			if (sListener != null) {
                sListener.babycalBabyPhotosDialogFragmentSet();
            }
			alert.dismiss();
		}
	};
	
	private View.OnClickListener selectPhoto = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			//画像のみ表示させる（静止画）
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// Same mode-to-code mapping as takePhotos but with the gallery codes; BABY_MODE uses
			// REQUEST_GALLERY for both kinds of host.
			if (mActionMode == ActionMode.BABY_MODE) {
				if (getActivity() instanceof MainActivity) {
					((MainActivity)getActivity()).startActivityForResult(intent, MainActivity.REQUEST_GALLERY);
				} else if (getActivity() instanceof SetupActivity) {
					((SetupActivity)getActivity()).startActivityForResult(intent, MainActivity.REQUEST_GALLERY); 
				}
			} else if (mActionMode == ActionMode.FETUS_MANAGE_MODE_FETUS) {
			((MainActivity)getActivity()).startActivityForResult(intent, MainActivity.REQUEST_FETUS_MANAGE_CODE_FETUS_GALLERY);
			}else if (mActionMode == ActionMode.CALENDAR_MODE_FETUS) {
				 ((MainActivity)getActivity()).startActivityForResult(intent, MainActivity.REQUEST_CALENDAR_CODE_FETUS_GALLERY);
			}else if (mActionMode == ActionMode.CALENDAR_MODE_MOM) {
				 ((MainActivity)getActivity()).startActivityForResult(intent, MainActivity.REQUEST_CALENDAR_CODE_MOM_GALLERY);
			}else if (mActionMode == ActionMode.BABYCAL_PHOTO_MODE) {
				((MainActivity)getActivity()).startActivityForResult(intent, MainActivity.REQUEST_BABYCAL_MODE_GALLERY);
			}else {
				((MainActivity)getActivity()).startActivityForResult(intent, MainActivity.REQUEST_FETUS_MANAGE_CODE_MOM_GALLERY);
			}
			if (sListener != null) {
                sListener.babycalBabyPhotosDialogFragmentSet();
            }
			alert.dismiss();
		}
	};
	
	private View.OnClickListener canel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The host's application must be a BabyCalApplication, or the cast fails; unlike the
			// other two buttons, cancel does not call the listener.
			BabyCalApplication app = (BabyCalApplication)getActivity().getApplication();
			app.setImgMomName("");
			alert.dismiss();
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Because the field is static, this also removes the listener for any other live instance,
		// so a listener must be set again on the next dialog.
		sListener = null;
	}
	
	public void setBabycalBabyPhotosDialogFragmentListener(BabycalBabyPhotosDialogFragmentListener listener) {
		// Replaces the single shared listener; the previous one stops receiving calls.
		sListener = listener;
    }
	
	public interface BabycalBabyPhotosDialogFragmentListener {
		void babycalBabyPhotosDialogFragmentSet();
	}
}
