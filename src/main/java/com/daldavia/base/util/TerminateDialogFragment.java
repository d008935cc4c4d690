package com.daldavia.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.daldavia.base.ui.SimpleAlertDialogFragment;

import jp.co.daldavia.fw.R;

/**
 * Shown by Utils when an XML read fails even after backup recovery; its only button ends the app.
 */
class TerminateDialogFragment extends SimpleAlertDialogFragment {
	private final Context context;
	SimpleAlertDialogFragment.SimpleAlertDialogFragmentListener sListener;

	TerminateDialogFragment(Context context) {
		super();
		this.context = context;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog alertDialog = new AlertDialog.Builder(context)
			.setTitle(R.string.warning)
			.setMessage(R.string.xml_load_error)
			.setPositiveButton(R.string.confirm,
				(dialog, which) -> {
					if (sListener != null) {
						sListener.positiveButtonClicked();
					}
					dialog.dismiss();
					((Activity) context).finish();
					System.exit(0);
				})
			.create();
		return alertDialog;
	}
}
