/*
 * Builds an AlertDialog for composing a post that has an editable message and an optional photo
 * preview. newInstance stores the message, photo and type in static fields shared by every
 * instance, and onCreateDialog reads them, so newInstance must run before the dialog is created.
 * Type 1 selects the Facebook title and any other type selects the Weibo title. Pressing post
 * hands the trimmed message to the listener set through the setter. loadBitmap loads the photo
 * from the content resolver and rotates it by its stored orientation, then shrinks it to fit a 480
 * by 480 box.
 */
package com.daldavia.apps.babycal.mama.diary;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavia.base.util.ConfigUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

import jp.co.daldavia.fw.R;

public class FacebookDialogFragment extends DialogFragment {
    public static String TAG = FacebookDialogFragment.class.getSimpleName();

    public static FacebookDialogFragment newInstance(Context context, String message, Uri photo, int type)
    {
        FacebookDialogFragment dialog = new FacebookDialogFragment();
        sMessage = message;
        sPhoto = photo;
        sType = type;
        return dialog;
    }

    public interface FacebookDialogFragmentListener
    {
        void facebookDialogFragmentDataPost(String contents);
    }

    private EditText mBabycalDiaryFacebookMessage;

    private ImageView mBabycalDiaryFacebookPhoto;

    private TextView mBabycalDiaryFacebookPhotoTitle;

    private static String sMessage;
    private static Uri sPhoto;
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
        String titleStr;
        if (1 == sType)
        {
            titleStr = getString(R.string.babycal_facebook_dialog_title);
        }
        else
        {
            titleStr = getString(R.string.babycal_weibo_dialog_title);
        }
        builder.setTitle(titleStr).setPositiveButton(R.string.babycal_facebook_post, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // User clicked OK button
                if (mListener != null)
                {
                    // The field is assigned later in this method, but always before the dialog can
                    // be clicked; surrounding whitespace is trimmed from the text.
                    mListener.facebookDialogFragmentDataPost(mBabycalDiaryFacebookMessage.getText().toString().trim());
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

        // Inflating through the dialog's own context gives the custom view the dialog's theme.
        LayoutInflater inflater = (LayoutInflater) alert.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.babycal_baby_diary_facebook_dialog, null);

        mBabycalDiaryFacebookMessage = (EditText) view.findViewById(R.id.babycalDiaryFacebookMessage);
        mBabycalDiaryFacebookPhoto = (ImageView) view.findViewById(R.id.babycalDiaryFacebookPhoto);
        mBabycalDiaryFacebookPhotoTitle = (TextView) view.findViewById(R.id.babycalDiaryFacebookPhotoTitle);
        mBabycalDiaryFacebookMessage.setText(sMessage);

        if (sPhoto != null)
        {
            mBabycalDiaryFacebookPhotoTitle.setVisibility(View.VISIBLE);
            mBabycalDiaryFacebookPhoto.setVisibility(View.VISIBLE);
            // The bitmap is null when the photo cannot be loaded, and the ImageView then shows
            // nothing.
            Bitmap image = loadBitmap(sPhoto, 480, 480);
            mBabycalDiaryFacebookPhoto.setImageBitmap(image);
            // CENTER does not scale, so a bitmap up to 480 pixels on a side shows only its middle
            // inside the 150-pixel-high box.
            mBabycalDiaryFacebookPhoto.setScaleType(ImageView.ScaleType.CENTER);
            mBabycalDiaryFacebookPhoto.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150));
        }
        else
        {
            // Invisible plus zero height keeps the photo row from taking any vertical space.
            mBabycalDiaryFacebookPhotoTitle.setVisibility(View.INVISIBLE);
            mBabycalDiaryFacebookPhoto.setVisibility(View.INVISIBLE);
            mBabycalDiaryFacebookPhoto.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        }
        view.setBackgroundColor(Color.DKGRAY);
        alert.setView(view);
        alert.show();

        return alert;
    }

    /**
     * While null, pressing post only closes the dialog.
     */
    private FacebookDialogFragmentListener mListener;

    public void setFacebookDialogFragmentListener(FacebookDialogFragmentListener listener)
    {
        mListener = listener;
    }

    private Bitmap loadBitmap(Uri uri, int viewWidth, int viewHeight)
    {

        Bitmap originalBitmap = null;
        try
        {
            // Read or missing-file errors are printed, and the null result below ends the method.
            originalBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if (originalBitmap == null)
        {
            return null;
        }

        Cursor cursor = MediaStore.Images.Media.query(getActivity().getContentResolver(), uri, new String[] {
            MediaStore.Images.ImageColumns.ORIENTATION
        });
        int orientation;
        if (cursor != null)
        {
            // Only the first row's orientation is used; a missing cursor or row means no rotation.
            orientation = cursor.moveToFirst() ? cursor.getInt(0) : 0;
            cursor.close();
        }
        else
        {
            orientation = 0;
        }

        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();
        float scale;
        // For a sideways image the width and height swap. For example, a 1920x1080 photo at
        // orientation 90 gives min(480/1080, 480/1920) = 0.25, so after rotation the result is
        // 270x480.
        if (orientation == 90 || orientation == 270)
        {
            // rotated sideways: width and height swap
            scale = Math.min((float) viewWidth / originalHeight, (float) viewHeight / originalWidth);
        }
        else
        {
            // For example, a 1920x1080 photo at orientation 0 gives min(480/1920, 480/1080) =
            // 0.25, so it becomes 480x270.
            scale = Math.min((float) viewWidth / originalWidth, (float) viewHeight / originalHeight);
        }

        Matrix matrix = new Matrix();

        if (orientation != 0)
        {
            matrix.postRotate(orientation);
        }

        // Scaling only shrinks; a photo already inside the box keeps its size and is at most
        // rotated.
        if (scale < 1)
        {
            matrix.postScale(scale, scale);
        }

        // Rotation is applied before scaling, and filtering smooths the resampled pixels.
        return Bitmap.createBitmap(originalBitmap, 0, 0, originalWidth, originalHeight, matrix, true);
    }
}
