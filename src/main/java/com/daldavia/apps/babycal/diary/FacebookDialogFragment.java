/*
 * Builds a posting dialog that shows editable message text and an optional photo preview, then
 * hands the trimmed text to a registered listener when the post button is tapped. newInstance
 * stores its arguments in static fields rather than a Bundle, and onCreateDialog reads them, so
 * any instance sees only the values from the most recent call. The photo is loaded from its URI,
 * turned upright using the media orientation column and shrunk to fit 480 by 480 before display.
 */
package com.daldavia.apps.babycal.diary;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

/**
 * ベビー日誌用 Facebook ダイアログ ON ログの登録 クラス FacebookDialogFragment
 * 
 */
public class FacebookDialogFragment extends DialogFragment {

	public static String TAG = "FacebookDialogFragment";

	private FacebookDialogFragmentListener mListener;

	private EditText mBabycalDiaryFacebookMessage;// コンテンツ

	private ImageView mBabycalDiaryFacebookPhoto;// 画像

	private TextView mBabycalDiaryFacebookPhotoTitle;// タイトル

	// 静的パラメーター
	private static String sMessage;
	private static Uri sPhoto;
	private static Context sContext;
	private static int sType;

	/**
	 * ログの登録用ダイアログのインスタンスを作成
	 * 
	 * @param context
	 *            コンテキスト
	 * @param message
	 *            コンテンツ
	 * @param photo
	 *            画像
	 * 
	 * @return ダイアログを戻す　FacebookDialogFragment
	 */
	public static FacebookDialogFragment newInstance(Context context, String message,
			Uri photo, int type) {
		FacebookDialogFragment f = new FacebookDialogFragment();

		// These statics outlive the instance; sMessage, sPhoto and sType stay set until the next
		// newInstance call.
		sContext = context;
		sMessage = message;
		sPhoto = photo;
		sType = type;

		return f;
	}

	/**
	 * ダイアログのセットアップ
	 * 
	 */
	@TargetApi(11)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Builder のセットアップ
		Context context = sContext != null ? sContext : getActivity();
		// Cleared after first use, so a dialog rebuilt later uses its current activity instead of
		// the context first passed in.
		sContext = null;
		AlertDialog.Builder builder;
		if (ConfigUtils.hasHoneycomb()) {
			builder = new AlertDialog.Builder(context,
					android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			builder = new AlertDialog.Builder(context);
		}

		String title;
		// 1 は Facebook 投稿
		if (sType == 1) {
			title = getString(R.string.babycal_facebook_dialog_title);
		} else {
			// Any other type, including 0, gets the Weibo title.
			title = getString(R.string.babycal_weibo_dialog_title);
		}
		builder.setTitle(title)
				.setPositiveButton(R.string.babycal_facebook_post,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// With no listener registered, the post button only dismisses the
								// dialog.
								if (mListener != null) {
									mListener.facebookDialogFragmentDataPost(mBabycalDiaryFacebookMessage
											.getText().toString().trim());
								}
							}
						})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		// Dialog をセットアップ
		final AlertDialog alert = builder.create();

		// Dialog のUI をセットアップ
		// View をInflate
		LayoutInflater inflater = (LayoutInflater) alert.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.babycal_baby_diary_facebook_dialog, null);

		// 各部分を初期化
		mBabycalDiaryFacebookMessage = (EditText) view
				.findViewById(R.id.babycalDiaryFacebookMessage);// コンテンツ
		mBabycalDiaryFacebookPhoto = (ImageView) view.findViewById(R.id.babycalDiaryFacebookPhoto);// 写真
		mBabycalDiaryFacebookPhotoTitle = (TextView) view
				.findViewById(R.id.babycalDiaryFacebookPhotoTitle);// 写真タイトル

		// コンテンツ設定
		mBabycalDiaryFacebookMessage.setText(sMessage);

		// 写真をセットアップ
		if (sPhoto != null) {
			// 写真タイトルを表示
			mBabycalDiaryFacebookPhotoTitle.setVisibility(View.VISIBLE);
			// 写真が表示
			mBabycalDiaryFacebookPhoto.setVisibility(View.VISIBLE);
			// Loaded to fit 480 by 480, then shown unscaled and centered in a row 150 pixels tall,
			// so taller images are clipped at top and bottom. A failed load leaves the view empty.
			Bitmap d = loadBitmap(sPhoto, 480, 480);
			mBabycalDiaryFacebookPhoto.setImageBitmap(d);
			mBabycalDiaryFacebookPhoto.setScaleType(ImageView.ScaleType.CENTER);
			mBabycalDiaryFacebookPhoto.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 150));// 画像サイズ設定

		} else {
			// 写真タイトルを非表示
			mBabycalDiaryFacebookPhotoTitle.setVisibility(View.INVISIBLE);
			// 写真が非表示
			mBabycalDiaryFacebookPhoto.setVisibility(View.INVISIBLE);
			// 画像サイズを設定
			mBabycalDiaryFacebookPhoto.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0));
		}

		view.setBackgroundColor(Color.DKGRAY);

		// Dialog にUI をセットアップ
		alert.setView(view);
		alert.show();

		return alert;
	}

	public void setFacebookDialogFragmentListener(FacebookDialogFragmentListener listener) {
		mListener = listener;
	}

	/**
	 * 写真を取得し、ロード
	 * 
	 * @param uri
	 *            URI
	 * @param viewWidth
	 *            幅
	 * @param viewHeight
	 *            高さ
	 * @return 写真のビットマッ Bitmap
	 */
	private Bitmap loadBitmap(Uri uri, int viewWidth, int viewHeight) {
		// 写真の向きを取得
		int orientation = 0;
		// Bitmap data
		Bitmap bitmap = null;

		try {
			// The content resolver is tried first; IO failures are only printed, leaving bitmap
			// null for the file fallback.
			bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (bitmap == null) {
			// Fallback that reads the URI's path as a plain file path.
			bitmap = BitmapFactory.decodeFile(uri.getPath(), null);
		}
		if (bitmap == null) {
			// When neither source decodes, the caller receives null.
			return null;
		}

		// Orientation stays 0 when the URI has no media row, so such images are drawn as decoded.
		Cursor cursor = MediaStore.Images.Media.query(getActivity().getContentResolver(), uri,
				new String[] { MediaStore.Images.ImageColumns.ORIENTATION });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				orientation = cursor.getInt(0);
			}
			cursor.close();
		}

		float bitmapWidth = bitmap.getWidth();
		float bitmapHeight = bitmap.getHeight();

		// the orientation is either 0 or 180 will not be transposed
		boolean isTransposed = orientation == 90 || orientation == 270;
		// For 90 or 270 degrees, width and height swap before fitting. A 1920 by 1080 image at 0
		// gives min(480/1920, 480/1080) = 0.25. At 90 it gives min(480/1080, 480/1920) = 0.25, so
		// the rotated result is 270 by 480.
		float scale = isTransposed ? //
		Math.min(viewWidth / bitmapHeight, viewHeight / bitmapWidth) : //
				Math.min(viewWidth / bitmapWidth, viewHeight / bitmapHeight);

		Matrix m = new Matrix();

		if (orientation != 0) {

			m.postRotate(orientation);
		}
		// Only shrinks: smaller images keep their size, since a scale above 1 is never applied.
		if (scale < 1.0f) {

			m.postScale(scale, scale);
		}

		// Rotation and then scaling are applied to the full source rectangle, so the returned
		// bitmap has the rotated, scaled size.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) bitmapWidth, (int) bitmapHeight, m, true);
		return bitmap;
	}

	/**
	 * Facebook ログ イベントのリスナー
	 * 
	 */
	public interface FacebookDialogFragmentListener {

		/**
		 * Receives the message text with leading and trailing spaces trimmed.
		 */
		void facebookDialogFragmentDataPost(String message);
	}

}
