/*
 * Builds a themed alert dialog holding one editable text field prefilled with a message, and on
 * the positive button hands the trimmed text to a registered listener. newInstance writes the
 * message and type into static fields that onCreateDialog later reads, so every instance shows
 * whatever values the most recent newInstance call stored. The listener is attached separately
 * through the setter and must be in place before the user taps post, or the text goes nowhere.
 */
package com.daldavia.apps.babycal.diary;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.daldavia.base.util.ConfigUtils;

import jp.co.daldavia.fw.R;

public class FacebookWithoutPhotoDialogFragment extends DialogFragment {
	public static String TAG = FacebookWithoutPhotoDialogFragment.class
			.getSimpleName();

	private FacebookWithoutPhotoDialogFragmentListener mListener;
	private static String sMessage;
	private static int sType;

	/**
	 * The context parameter is not read; only message and type are kept, in the static fields
	 * shared by all instances.
	 */
	public static FacebookWithoutPhotoDialogFragment newInstance(Context context, String message,
			int type) {
		FacebookWithoutPhotoDialogFragment f = new FacebookWithoutPhotoDialogFragment();
		sMessage = message;
		sType = type;
		return f;
	}

	// -----------------------Listener OF FacebookWithoutPhotoDialogFragment--------------------------
	public interface FacebookWithoutPhotoDialogFragmentListener {
		public void facebookWithoutPhotoDialogFragmentDataPost(String message);
	}

	// -------------------------------------------------------------------------------------------------

	private EditText mBabycalDiaryFacebookMessage;


	/**
	 * TargetApi covers the Holo theme constant, which is reached only when hasHoneycomb reports
	 * true; older devices get the builder's default theme.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder;

		if (ConfigUtils.hasHoneycomb()) {
			builder = new AlertDialog.Builder(getActivity(),
					android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			builder = new AlertDialog.Builder(getActivity());
		}


        // Type 1 is Facebook, anything else is Weibo
        String titleTemp;
        if(sType==1)titleTemp =getString(R.string.babycal_facebook_dialog_title);
        else titleTemp =getString(R.string.babycal_weibo_dialog_title);
		// Create the AlertDialog object
        final AlertDialog alert = builder
				.setTitle(titleTemp)
				.setPositiveButton(R.string.babycal_facebook_post,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Send the positive button event back to the listener
								if (mListener != null) {
									// The field is read at click time, so whatever the user typed
									// is posted; surrounding whitespace is trimmed, so a field of
									// only spaces posts an empty string.
									mListener.facebookWithoutPhotoDialogFragmentDataPost(mBabycalDiaryFacebookMessage
											.getText().toString().trim());
								}
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// User cancelled the dialog
							}
						}).create();


		// Get the layout inflater
		LayoutInflater inflater = (LayoutInflater) alert.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The inflater comes from the dialog's own context so the layout takes the dialog
			// theme; no parent is passed because the view is attached by setView below.
			View v = inflater.inflate(R.layout.babycal_baby_diary_facebook_dialog_without_photo, null);

		// Set up the input
		mBabycalDiaryFacebookMessage = (EditText) v.findViewById(R.id.babycalDiaryFacebookMessage);
		mBabycalDiaryFacebookMessage.setText(sMessage);
		v.setBackgroundColor(Color.DKGRAY);
		alert.setView(v);
		alert.show();

		// Return the AlertDialog
		return alert;
	}

	public void setFacebookWithoutPhotoDialogFragmentListener(
			FacebookWithoutPhotoDialogFragmentListener listener) {
		mListener = listener;
	}

}
