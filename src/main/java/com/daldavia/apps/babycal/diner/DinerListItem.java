/*
 * Holds one display row of the merged feeding list: the record's time, a composed contents line,
 * memo and mind. It also keeps tab and position, which name the source event and the record's
 * index inside it. The Context constructor builds a row from a BreastFeed, MilkFeed or FoodFeed
 * chosen by tab and joins localized labels into the contents text; the other constructor and the
 * setters take ready values.
 */
package com.daldavia.apps.babycal.diner;

import android.content.Context;

import java.io.Serializable;

import jp.co.daldavia.fw.R;

public class DinerListItem implements Serializable{

	private static final long serialVersionUID = 7612677979578957419L;
	private int tab;
	private String registeDateTime;
	private String contents;
	private String memo;
	private String mind;
	private int position;

    /**
     * Tab codes for the three source kinds; DinerList compares getTab against them to find the
     * owning event.
     */
    public static int TAB_BREAST = 0;
    public static int TAB_MILK = 1;
    public static int TAB_FOOD = 2;

    public DinerListItem () {
	}

	public DinerListItem (int tab, int position, String registeDateTime,
			String contents, String memo, String mind) {
		this.tab = tab;
		this.position = position;
		this.registeDateTime = registeDateTime;
		this.contents = contents;
		this.memo = memo;
		this.mind = mind;
	}

	/**
	 * item must be of the class that tab names for the cast to succeed; for any other tab value
	 * only tab and position are set, and the text fields stay null.
	 */
	public DinerListItem (Context context, int tab, Object item, int position) {
		this.tab = tab;
		this.position = position;

		if (tab == TAB_BREAST) {
			BreastFeed breastFeed = (BreastFeed)item;
			registeDateTime = breastFeed.getRegisteDateTime();
			// The breast row reads label, then left label and left minutes, then right label and
			// right minutes, with three spaces between parts.
			contents = context.getString(R.string.babycal_diner_breastMilk)
					+ "   "
					+ context.getString(R.string.babycal_diner_breastMilk_left)
					+ ": "
					+ breastFeed.getLeftTime()
					+ context.getString(R.string.babycal_diner_minute)
					+ "   "
					+ context.getString(R.string.babycal_diner_breastMilk_right)
					+ ": "
					+ breastFeed.getRightTime()
					+ context.getString(R.string.babycal_diner_minute);
			memo = breastFeed.getMemo();
			mind = breastFeed.getMind();
		} else if (tab == TAB_MILK) {
			MilkFeed milkFeed = (MilkFeed)item;
			registeDateTime = milkFeed.getRegisteDateTime();
			// The milk quantity is appended with a literal ml unit rather than a resource string.
			contents = context.getString(R.string.babycal_diner_milk)
					+ "   "
					+ context.getString(R.string.babycal_diner_quantity)
					+ ": "
					+ milkFeed.getQuantity()
					+ "ml";
			memo = milkFeed.getMemo();
			mind = milkFeed.getMind();
		} else if (tab == TAB_FOOD) {
			FoodFeed foodFeed = (FoodFeed)item;
			registeDateTime = foodFeed.getRegisteDateTime();
			// Category and type codes 0 to 2 map to label strings; an unknown or null code leaves
			// an empty label, since equals on the literal tolerates null.
			String category = "";
			if ("0".equals(foodFeed.getCategory())) {
				category = context.getString(R.string.babycal_diner_food);
			} else if ("1".equals(foodFeed.getCategory())) {
				category = context.getString(R.string.babycal_diner_snacks);
			} else if ("2".equals(foodFeed.getCategory())) {
				category = context.getString(R.string.babycal_diner_drink);
			}
			String type = "";
			if ("0".equals(foodFeed.getType())) {
				type = context.getString(R.string.babycal_diner_many);
			} else if ("1".equals(foodFeed.getType())) {
				type = context.getString(R.string.babycal_diner_common);
			} else if ("2".equals(foodFeed.getType())) {
				type = context.getString(R.string.babycal_diner_little);
			}
			contents  = context.getString(R.string.babycal_diner_list_dinerEtc)
					+ "   "
					+ context.getString(R.string.babycal_diner_category)
					+ ": "
					+ category
					+ "   "
					+ context.getString(R.string.babycal_diner_quantity)
					+ ": "
					+ type;
			memo = foodFeed.getMemo();
			mind = foodFeed.getMind();
		}
	}

	public int getTab() {
		return tab;
	}

	public void setTab(int tab) {
		this.tab = tab;
	}

	public String getRegisteDateTime() {
		return registeDateTime;
	}

	public void setRegisteDateTime(String registeDateTime) {
		this.registeDateTime = registeDateTime;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getMind() {
		return mind;
	}

	public void setMind(String mind) {
		this.mind = mind;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
