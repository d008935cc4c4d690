/*
 * Serves as the base for calendar screen fragments. On each resume it returns a calendar action
 * bar to its default style and asks a calendar parent fragment to show its banner. It also offers
 * a helper that decodes a photo, scaled down near a target size and turned upright from its Exif
 * orientation.
 */
package com.daldavia.base.calendar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.daldavia.base.ui.BaseFragment;

import java.io.IOException;

import jp.co.daldavia.fw.R;

/**
 * 1. default actionbar style
 */
public class CalendarBaseFragment extends BaseFragment {

	@Override
	public void onResume() {
		super.onResume();
		// The instanceof checks turn each step into a no-op when the bar or parent is of another
		// type or absent.
		if (getActionBarFragment() instanceof CalendarActionBar ) {
			((CalendarActionBar)getActionBarFragment()).setDefaultStyle();
		}
		if (getParentFragment() instanceof CalendarFragment ) {
			((CalendarFragment)getParentFragment()).showSmartInfoBanner();
		}
	}
	
	/**
	 * 画像ファイルから中程度のサイズのBitmapを生成するユーティリティ
	 * @param fullPath 画像ファイルのフルパス
	 * @param displayWidth 表示領域の幅（0以下の場合は既定サイズ）
	 * @param displayHeight 表示領域の高さ（0以下の場合は既定サイズ）
	 * @return Exifの向きに合わせて回転したBitmap
	 */
	protected Bitmap getResizedBitmap(String fullPath, int displayWidth, int displayHeight) {
		if (displayWidth <= 0 || displayHeight <= 0) {
			int displaySize = getResources().getDimensionPixelSize(R.dimen.babycal_edit_photo_size);
			displayWidth = displaySize;
			displayHeight = displaySize;
		}
		// 表示サイズの2倍で取得する
		displayWidth *= 2;
		displayHeight *= 2;
		BitmapFactory.Options bmpOption = new BitmapFactory.Options();
		bmpOption.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fullPath, bmpOption);
		// 幅／高さの縮小率の大きい方にあわせる
		int sampleW = bmpOption.outWidth / displayWidth + 1;
		int sampleH = bmpOption.outHeight / displayHeight + 1;
		int sample = Math.max(sampleW, sampleH);
		bmpOption.inJustDecodeBounds = false;
		bmpOption.inSampleSize = sample;
		Bitmap image = BitmapFactory.decodeFile(fullPath, bmpOption);
		Bitmap rotateBitmap = getRotatedBitmap(image, fullPath);
		return rotateBitmap;
	}

	/**
	 * Builds one matrix from the Exif orientation tag and copies the bitmap through it with
	 * filtering. An unreadable file, NORMAL or an unknown value leaves the matrix as identity, and
	 * the source bitmap itself is returned.
	 */
	private Bitmap getRotatedBitmap(Bitmap srcBitmap, String file) {
		Bitmap retBitmap = srcBitmap;
		Matrix m = new Matrix();
		try {
			ExifInterface exif = new ExifInterface(file);
			int attr = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (attr) {
			case ExifInterface.ORIENTATION_NORMAL:
				break;
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				m.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				// Mirroring both axes is the same as a 180-degree turn.
				m.postScale(-1, -1);
				break;
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				m.postScale(1, -1);
				break;
			case ExifInterface.ORIENTATION_TRANSPOSE:
				m.postRotate(90);
				m.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				m.postRotate(90);
				break;
			case ExifInterface.ORIENTATION_TRANSVERSE:
				m.postRotate(270);
				m.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				m.postRotate(270);
				break;
			default:
				break;
			}
		} catch (IOException e) {
		}
		if (!m.isIdentity()) {
			retBitmap = Bitmap.createBitmap(retBitmap, 0, 0,
					retBitmap.getWidth(), retBitmap.getHeight(), m, true);
		}
		return retBitmap;
	}
}
