package com.daldavia.base.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.daldavia.fw.R;

/**
 * Toast in the app's own look: its view is the babycal_toast layout, whose TextView "message"
 * shows the text. Callers set the gravity and show it, as with Toast.makeText.
 */
public class BabycalToast {

	private BabycalToast() {
	}

	/**
	 * @param context context
	 * @param text text to show
	 * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
	 * @return the toast, not yet shown
	 */
	public static Toast makeText(Context context, CharSequence text, int duration) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.babycal_toast, null);
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText(text);

		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(duration);
		return toast;
	}

	/**
	 * @param context context
	 * @param resId string resource to show
	 * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
	 * @return the toast, not yet shown
	 */
	public static Toast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getResources().getText(resId), duration);
	}
}
