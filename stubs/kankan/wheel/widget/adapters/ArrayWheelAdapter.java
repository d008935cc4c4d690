/*
 * Stand-in for kankan android-wheel's kankan.wheel.widget.adapters.ArrayWheelAdapter (the library
 * has no package in any registry). Written from the app's callers (base/ui wheel dialogs): the
 * (Context, T[]) constructor, and configureTextView/getTextColor, which subclasses override or call.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Supplies a WheelView with one TextView per array item, showing the item's toString().
 */
public class ArrayWheelAdapter<T> {

	/** Default text colour of the items. */
	public static final int DEFAULT_TEXT_COLOR = 0xFF333333;

	/** Default text size of the items, in scaled pixels. */
	public static final int DEFAULT_TEXT_SIZE = 20;

	private final Context context;

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * @return the number of items
	 */
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	/**
	 * @return the text shown for the item at index, or null when index is out of range
	 */
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		T item = items[index];
		return item == null ? "" : item.toString();
	}

	/**
	 * Returns the view showing the item at index, reusing convertView when it is a TextView.
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view;
		if (convertView instanceof TextView) {
			view = (TextView) convertView;
		} else {
			view = new TextView(context);
		}
		CharSequence text = getItemText(index);
		view.setText(text == null ? "" : text);
		configureTextView(view);
		return view;
	}

	/**
	 * Styles an item's TextView. Subclasses override this to change the look of the items.
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(getTextColor());
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
		view.setSingleLine(true);
		int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, padding, 0, padding);
		view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
	}

	/**
	 * @return the text colour of the items
	 */
	public int getTextColor() {
		return DEFAULT_TEXT_COLOR;
	}
}
