/*
 * Yes/no dialog built as an AlertDialog. Its title, message and listener are kept in static
 * fields, which newInstance and setConfirmDialogFragmentListener overwrite. onCreateDialog reads
 * those fields when the dialog is built, so every instance shows and calls back whatever any
 * caller set last.
 */
package com.daldavia.base.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ConfirmDialogFragment extends DialogFragment
{

    public ConfirmDialogFragment()
    {
    }

    /**
     * Static, so shared by all instances: a later newInstance call replaces the text of any
     * instance not yet built.
     */
    static String sTitle;
    static String sMessage;
    static ConfirmDialogFragmentListener sListener;
    public static String TAG = "ConfirmDialogFragment";

    public static ConfirmDialogFragment newInstance(Context context, String title, String message)
    {
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        sTitle = title;
        sMessage = message;
        return dialog;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog alertDialog = (new android.app.AlertDialog.Builder(getActivity())).setTitle(sTitle).setMessage(sMessage).setPositiveButton(jp.co.daldavia.fw.R.string.yes, new android.content.DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which)
            {
                // Both button handlers call the listener without a null check, so
                // setConfirmDialogFragmentListener must run before a button is clicked.
                sListener.positiveButtonClicked();
            }

        }
).setNegativeButton(jp.co.daldavia.fw.R.string.no, new android.content.DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id)
            {
                sListener.negativeButtonClicked();
            }

            
        }
).create();
        return alertDialog;
    }

    public void setConfirmDialogFragmentListener(ConfirmDialogFragmentListener listener)
    {
        sListener = listener;
    }

    public static interface ConfirmDialogFragmentListener
    {

        public abstract void positiveButtonClicked();

        public abstract void negativeButtonClicked();
    }
}
