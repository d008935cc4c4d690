/*
 * Shows a warning dialog about an XML load error. Its confirm button calls the optional listener,
 * dismisses the dialog, finishes the hosting activity and exits the process.
 */
package com.daldavia.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.daldavia.base.ui.SimpleAlertDialogFragment;

import jp.co.daldavia.fw.R;

public class TerminateDialogFragment extends SimpleAlertDialogFragment {
	private final Context context;
	SimpleAlertDialogFragment.SimpleAlertDialogFragmentListener sListener;

	public TerminateDialogFragment() {
		this(null);
	}

	TerminateDialogFragment(Context context) {
		super();
		this.context = context;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A context passed to the package-private constructor takes precedence. The public
		// no-argument constructor leaves it null, so the attached activity is used, and either way
		// it must be an Activity for the cast below.
		final Context ctx = context != null ? context : getActivity();
		AlertDialog alertDialog = new AlertDialog.Builder(ctx)
			.setTitle(R.string.warning)
			.setMessage(R.string.xml_load_error)
			.setPositiveButton(R.string.confirm,
				(dialog, which) -> {
					if (sListener != null) {
						sListener.positiveButtonClicked();
					}
					dialog.dismiss();
					((Activity) ctx).finish();
					System.exit(0);
				})
			.create();
		return alertDialog;
	}
}
