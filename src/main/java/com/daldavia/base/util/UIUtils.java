package com.daldavia.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.IOException;

/**
 * Shared UI helpers: menu button images with a caption drawn in, bitmap decoding sized for the
 * screen, Exif rotation, colour strings and the soft keyboard.
 */
public class UIUtils {

	/**
	 * Caption text size in sp.
	 */
	private static final float CAPTION_TEXT_SIZE_SP = 12f;
	/**
	 * Space in dp between the icon and the caption of bitmapWithText.
	 */
	private static final float CAPTION_GAP_DP = 2f;
	/**
	 * Space in dp between the icon and the caption of bitmapDownWithText, which sets the caption
	 * lower.
	 */
	private static final float CAPTION_DOWN_GAP_DP = 6f;
	/**
	 * Size in dp used for a drawable that has no size of its own (colours, shapes).
	 */
	private static final float DEFAULT_ICON_SIZE_DP = 48f;
	private static final int CAPTION_TEXT_COLOR = 0xff333333;

	private UIUtils() {
	}

	/**
	 * Menu button image: the drawable with the text drawn as a caption right under it. The
	 * bitmap is made large enough to hold both, so the caption never covers the icon.
	 * @param context context
	 * @param drawableId icon resource
	 * @param text caption (a "\n" starts a new line)
	 * @return the combined image
	 */
	public static BitmapDrawable bitmapWithText(Context context, int drawableId, String text) {
		return combineIconAndCaption(context, drawableId, text, CAPTION_GAP_DP);
	}

	/**
	 * Variant for the bottom menu buttons: the same combined image with the caption set lower,
	 * further below the icon.
	 * @param context context
	 * @param drawableId icon resource
	 * @param text caption (a "\n" starts a new line)
	 * @return the combined image
	 */
	public static BitmapDrawable bitmapDownWithText(Context context, int drawableId, String text) {
		return combineIconAndCaption(context, drawableId, text, CAPTION_DOWN_GAP_DP);
	}

	/**
	 * Draws the icon centred at the top of a new bitmap and each caption line centred below it,
	 * gapDp under the icon. Dark text with a light halo stays readable on light and dark buttons.
	 */
	@SuppressWarnings("deprecation")
	private static BitmapDrawable combineIconAndCaption(Context context, int drawableId, String text,
			float gapDp) {
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Drawable icon = res.getDrawable(drawableId);
		int iconWidth = icon.getIntrinsicWidth();
		int iconHeight = icon.getIntrinsicHeight();
		int defaultSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				DEFAULT_ICON_SIZE_DP, dm));
		if (iconWidth <= 0) {
			iconWidth = defaultSize;
		}
		if (iconHeight <= 0) {
			iconHeight = defaultSize;
		}

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(CAPTION_TEXT_COLOR);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				CAPTION_TEXT_SIZE_SP, dm));
		paint.setTextAlign(Paint.Align.CENTER);
		float halo = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, dm);
		paint.setShadowLayer(halo, 0, 0, Color.WHITE);

		String[] lines = (text == null || text.length() == 0) ? new String[0] : text.split("\n");
		Paint.FontMetrics fm = paint.getFontMetrics();
		float lineHeight = fm.descent - fm.ascent;
		float textWidth = 0;
		for (String line : lines) {
			textWidth = Math.max(textWidth, paint.measureText(line));
		}
		int pad = (int) Math.ceil(halo);
		int gap = lines.length == 0 ? 0 : Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, gapDp, dm));
		int width = Math.max(iconWidth, (int) Math.ceil(textWidth) + pad * 2);
		int height = iconHeight + gap + (int) Math.ceil(lineHeight * lines.length)
				+ (lines.length == 0 ? 0 : pad);

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setDensity(dm.densityDpi);
		Canvas canvas = new Canvas(bitmap);
		int iconLeft = (width - iconWidth) / 2;
		icon.setBounds(iconLeft, 0, iconLeft + iconWidth, iconHeight);
		icon.draw(canvas);

		float baseline = iconHeight + gap - fm.ascent;
		for (String line : lines) {
			canvas.drawText(line, width / 2f, baseline, paint);
			baseline += lineHeight;
		}
		return new BitmapDrawable(res, bitmap);
	}

	/**
	 * Hides the soft keyboard of the activity's window. Does nothing for a null activity.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		if (activity == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		View focused = activity.getCurrentFocus();
		if (focused != null) {
			imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		} else if (activity.getWindow() != null) {
			imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	/**
	 * Decodes the image file sampled down to about the display size.
	 * @param path image file (null gives null)
	 * @param windowManager the activity's window manager
	 * @return the bitmap, or null when the file can't be decoded
	 */
	public static Bitmap getAdjustDisplayBitmapFromFile(String path, WindowManager windowManager) {
		if (path == null) {
			return null;
		}
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		return decodeSampledBitmapFromFile(path, dm.widthPixels, dm.heightPixels);
	}

	/**
	 * Turns the bitmap to the orientation stored in the file's Exif data. If the Exif can't be
	 * read, or no path is given, the source bitmap is returned unchanged. A null bitmap gives null.
	 * @param srcBitmap decoded image
	 * @param file image file the bitmap came from
	 */
	public static Bitmap getRotatedBitmap(Bitmap srcBitmap, String file) {
		if (srcBitmap == null || file == null) {
			return srcBitmap;
		}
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
		// Copies only when a transform is needed. Otherwise the same instance is returned.
		if (!m.isIdentity()) {
			retBitmap = Bitmap.createBitmap(retBitmap, 0, 0,
					retBitmap.getWidth(), retBitmap.getHeight(), m, true);
		}
		return retBitmap;
	}

	/**
	 * Decodes the image file with the largest power-of-two sample size that keeps it at least
	 * reqWidth by reqHeight.
	 * @param path image file (null gives null)
	 * @return the bitmap, or null when the file can't be decoded
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int sample = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			int halfWidth = options.outWidth / 2;
			int halfHeight = options.outHeight / 2;
			while ((halfWidth / sample) >= reqWidth && (halfHeight / sample) >= reqHeight) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Colour of a hex string as stored in the style settings, e.g. "ff0000" (a leading "#" is
	 * accepted too).
	 */
	public static int getColorOfHexString(String hex) {
		if (hex.startsWith("#")) {
			return Color.parseColor(hex);
		}
		return Color.parseColor("#" + hex);
	}
}
