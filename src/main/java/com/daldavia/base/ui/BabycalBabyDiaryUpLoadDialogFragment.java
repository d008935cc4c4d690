/*
 * Shows a three-button dialog asking whether to upload photos, and reports a yes or no answer to a
 * listener kept in a static field. The context given to newInstance and the listener are both
 * static, so every instance shares them and the latest call wins; newInstance must run before the
 * dialog is created, because onCreateDialog builds with that context. Cancel closes the dialog
 * without notifying anyone.
 */
package com.daldavia.base.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.daldavia.base.util.ConfigUtils;

import jp.co.daldavia.fw.R;

/**
 * 写真をアップロードするかを問いかけるダイアログ
 */
public class BabycalBabyDiaryUpLoadDialogFragment extends DialogFragment{
	
	/** 
	 * Constant variable.<br>
	 * ログ用TAG
	 */
	public static String TAG = "BabycalBabyDiaryUpLoadDialogFragment";
	
	private AlertDialog alert;
	private Button mBabycalBabyUploadPhotoYes;
	private Button mBabycalBabyUploadPhotoNo;
	private Button mBabycalBabyUploadCanel;
	/**
	 * Static, so setting a listener on one instance also affects any other instance of this
	 * dialog.
	 */
	static BabycalBabyDiaryUpLoadDialogFragmentListener sListener;
	static Context sContext;
	
	public static BabycalBabyDiaryUpLoadDialogFragment newInstance(Context context){
		BabycalBabyDiaryUpLoadDialogFragment dialog = new BabycalBabyDiaryUpLoadDialogFragment();
		sContext = context;
		return dialog;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder b = null;
		// On Honeycomb and later the dialog uses the Holo light theme without an action bar;
		// earlier versions use the default builder theme.
		if (ConfigUtils.hasHoneycomb()) {
			b = new AlertDialog.Builder(sContext, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} 
		else {
			b = new AlertDialog.Builder(sContext);
		}
		alert = b.create();
		LayoutInflater layoutInflater = (LayoutInflater) (alert.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		View view = layoutInflater.inflate(R.layout.babycal_baby_diary_dialog, null);
		mBabycalBabyUploadPhotoYes = (Button) view.findViewById(R.id.babycalBabyUploadPhotoYes);
		mBabycalBabyUploadPhotoNo = (Button) view.findViewById(R.id.babycalBabyUploadPhotoNo);
		mBabycalBabyUploadCanel = (Button) view.findViewById(R.id.babycalBabyUploadCanel);
		
		mBabycalBabyUploadPhotoYes.setOnClickListener(uploadPhotoYes);
		mBabycalBabyUploadPhotoNo.setOnClickListener(uploadPhotosNo);
		mBabycalBabyUploadCanel.setOnClickListener(canel);
		
		// The inflated content gets a dark grey background, which fills the custom view area of
		// the dialog.
		view.setBackgroundColor(Color.DKGRAY	);
		alert.setView(view);
		// The dialog is shown here and also returned for the DialogFragment to manage.
		alert.show();
		
		return alert;
	}
	
	private View.OnClickListener uploadPhotoYes = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The listener is told first, then the dialog is closed; with no listener set, the
			// click only closes it.
			if (sListener != null) {
				sListener.babycalBabyUploadPhotoYes();
            }
			alert.dismiss();
		}
	};
	
	private View.OnClickListener uploadPhotosNo = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (sListener != null) {
				sListener.babycalBabyUploadPhotoNo();
            }
			alert.dismiss();
		}
	};
	
	/**
	 * Closes without calling the listener, so neither the yes nor the no callback fires.
	 */
	private View.OnClickListener canel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//写真もアップロードしない　からのキャンセル
			alert.dismiss();
		}
	};
	
	public void setBabycalBabyDiaryUpLoadDialogFragmentListener(BabycalBabyDiaryUpLoadDialogFragmentListener listener) {
		sListener = listener;
    }
	
	public interface BabycalBabyDiaryUpLoadDialogFragmentListener {
		void babycalBabyDiaryUpLoadDialogFragmentSet();
		void babycalBabyUploadPhotoYes();
		void babycalBabyUploadPhotoNo();
	}
}
