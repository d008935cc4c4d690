/*
 * Builds an AlertDialog for composing a text-only post with an editable message. newInstance
 * stores the message and type in static fields shared by every instance, and onCreateDialog reads
 * them, so newInstance must run first. Type 1 selects the Facebook title and any other type
 * selects the Weibo title. Pressing post passes the trimmed message to the listener set through
 * the setter, if there is one.
 */
package com.daldavia.apps.babycal.mama.diary;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.daldavia.base.util.ConfigUtils;

import jp.co.daldavia.fw.R;

public class FacebookWithoutPhotoDialogFragment extends DialogFragment {
    public static String TAG = FacebookWithoutPhotoDialogFragment.class.getSimpleName();

    public static FacebookWithoutPhotoDialogFragment newInstance(Context context, String message, int type)
    {
        FacebookWithoutPhotoDialogFragment dialog = new FacebookWithoutPhotoDialogFragment();
        sMessage = message;
        sType = type;
        return dialog;
    }

    public interface FacebookWithoutPhotoDialogFragmentListener
    {
        void facebookWithoutPhotoDialogFragmentDataPost(String contents);
    }

    private EditText mBabycalDiaryFacebookMessage;

    private static String sMessage;
    private static int sType;

    @TargetApi(11)
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Use the Builder class for convenient dialog construction

        AlertDialog.Builder builder = null;
        // From Honeycomb on, the builder takes an explicit Holo light dialog theme; that
        // two-argument constructor is why the method carries TargetApi(11).
        if (ConfigUtils.hasHoneycomb())
        {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        }
        else
        {
            builder = new AlertDialog.Builder(getActivity());
        }
        String titleTemp;
        if (sType == 1)
        {
            titleTemp = getString(R.string.babycal_facebook_dialog_title);
        }
        else
        {
            titleTemp = getString(R.string.babycal_weibo_dialog_title);
        }
        builder.setTitle(titleTemp).setPositiveButton(R.string.babycal_facebook_post, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // User clicked OK button
                if (mListener != null)
                {
                    // The message field is assigned further down in this method, always before any
                    // click can happen; surrounding whitespace is trimmed away.
                    mListener.facebookWithoutPhotoDialogFragmentDataPost(mBabycalDiaryFacebookMessage.getText().toString().trim());
                }

            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // User cancelled the dialog
            }
        });
        // Create the AlertDialog object and return it
        AlertDialog alert = builder.create();

        // Inflating through the dialog's context gives the view the dialog's theme.
        LayoutInflater inflater = (LayoutInflater) alert.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.babycal_baby_diary_facebook_dialog_without_photo, null);
        mBabycalDiaryFacebookMessage = (EditText) view.findViewById(R.id.babycalDiaryFacebookMessage);
        mBabycalDiaryFacebookMessage.setText(sMessage);
        view.setBackgroundColor(Color.DKGRAY);
        alert.setView(view);
        alert.show();

        return alert;
    }

    /**
     * While null, pressing post only closes the dialog.
     */
    private FacebookWithoutPhotoDialogFragmentListener mListener;

    public void setFacebookWithoutPhotoDialogFragmentListener(FacebookWithoutPhotoDialogFragmentListener listener)
    {
        mListener = listener;
    }

}
