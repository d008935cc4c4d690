/*
 * Stand-in for android-uitableview's br.com.dina.ui.widget.UITableView (the library has no package
 * in any registry). Written from the app's callers (base/settings/SettingsList and
 * apps/babycal/ui/BabyCalSettingsList, and the settings_list layout that holds three of them):
 * addBasicItem, setClickListener, commit and the nested ClickListener. It uses no app resources.
 */
package br.com.dina.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A framed section of tappable rows, one per addBasicItem call, shown by commit(). A tap on a row
 * reports the row's index (in addBasicItem order, from 0) to the click listener.
 */
public class UITableView extends LinearLayout {

	/**
	 * Told which row was tapped.
	 */
	public interface ClickListener {
		void onClick(int index);
	}

	private static final int FRAME_COLOR = 0xFFCCCCCC;
	private static final int ROW_COLOR = Color.WHITE;
	private static final int ROW_PRESSED_COLOR = 0xFFDDDDDD;
	private static final int TEXT_COLOR = 0xFF222222;

	private final List<String> items = new ArrayList<String>();

	private ClickListener clickListener;

	public UITableView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Adds a row showing title. Rows appear when commit() is called.
	 */
	public void addBasicItem(String title) {
		items.add(title);
	}

	public void setClickListener(ClickListener listener) {
		clickListener = listener;
	}

	/**
	 * Builds the rows added so far: a frame holding one row per item, with a divider between rows.
	 * A table without items shows nothing.
	 */
	public void commit() {
		removeAllViews();
		if (items.isEmpty()) {
			return;
		}
		LinearLayout frame = new LinearLayout(getContext());
		frame.setOrientation(VERTICAL);
		GradientDrawable frameBackground = new GradientDrawable();
		frameBackground.setColor(ROW_COLOR);
		frameBackground.setStroke(Math.max(1, dp(1)), FRAME_COLOR);
		frameBackground.setCornerRadius(dp(8));
		frame.setBackground(frameBackground);
		int inset = Math.max(1, dp(1));
		frame.setPadding(inset, inset, inset, inset);
		LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		frameParams.setMargins(dp(10), dp(8), dp(10), dp(8));
		addView(frame, frameParams);

		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				View divider = new View(getContext());
				divider.setBackgroundColor(FRAME_COLOR);
				frame.addView(divider, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						Math.max(1, dp(1))));
			}
			frame.addView(createRow(i, items.get(i)), new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private TextView createRow(final int index, String title) {
		TextView row = new TextView(getContext());
		row.setText(title);
		row.setTextColor(TEXT_COLOR);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setMinHeight(dp(48));
		row.setPadding(dp(14), dp(10), dp(14), dp(10));
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(ROW_PRESSED_COLOR));
		background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
		row.setBackground(background);
		row.setClickable(true);
		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onClick(index);
				}
			}
		});
		return row;
	}

	private int dp(int value) {
		return Math.round(value * getResources().getDisplayMetrics().density);
	}
}
