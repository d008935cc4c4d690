/*
 * Holds one child's profile as plain strings and derives the display text used by the list: name,
 * age, height and weight. The age comes from the birthday string compared with today's date. The
 * avatar comes from a custom photo file in the child's picture folder, falling back to a boy or
 * girl drawable chosen by the gender label. The class is Serializable so whole profiles can travel
 * in fragment argument bundles.
 */
package com.daldavia.apps.babycal.baby;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.daldavia.apps.babycal.util.BabyCalUtils;

import java.io.Serializable;
import java.util.Calendar;

import jp.co.daldavia.fw.R;

public class Child implements Serializable {
	/**
	 * A fixed UID keeps serialized instances readable as long as the class stays compatible.
	 */
	private static final long serialVersionUID = 3587718509343876055L;
	private String birthday;
	private String height;// 身长
	private String weight;// 体重
	private String gender;// 性别
	private String babyId;// 用户ID
	private String firstName;
	private String lastName;
	private String content;// 简介
	private String avatar;

	public static final String BABY_PHOTO_FILE_NAME_STANDARD = "avatar.png";
	public static final String BABY_PHOTO_FILE_NAME = "customAvatar.png";

	public Child() {
	}

	public Child(String birthday, String height, String weight, String gender, String babyId, String firstName, String lastName, String content, String avatar) {
		this.birthday = birthday;
		this.height = height;
		this.weight = weight;
		this.gender = gender;
		this.babyId = babyId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.content = content;
		this.avatar = avatar;
	}

	public boolean isBoy() {
		// Matches any of four fixed gender labels, ignoring case. Any other value, including null,
		// counts as not a boy and selects the girl avatar.
		return "男孩".equalsIgnoreCase(gender) || "宝宝".equalsIgnoreCase(gender) || "boy".equalsIgnoreCase(gender) || "くん".equalsIgnoreCase(gender);
	}

	/**
	 * Joins age, height in cm and weight in g, separated by four spaces. The raw strings are
	 * appended unchanged.
	 */
	public String getInfoString(Context context) {
		StringBuilder b = new StringBuilder();
		b.append(getAgeString(context));
		b.append("    ");
		b.append(context.getString(R.string.babycal_baby_info_height));
		b.append(getHeight());
		b.append("cm");
		b.append("    ");

		b.append(context.getString(R.string.babycal_baby_info_weight));
		b.append(getWeight());
		b.append("g");
		return b.toString();
	}

	public String getAgeString(Context context) {
		// birthday 2008-10-07 ==> data structure
		Calendar now = Calendar.getInstance();
		int nowYear = now.get(Calendar.YEAR);
		int nowMonth = now.get(Calendar.MONTH) + 1;
		int nowDay = now.get(Calendar.DAY_OF_MONTH);

		// The birthday must hold at least ten characters after trimming, with digits at positions
		// 0–3, 5–6 and 8–9. Otherwise parsing throws.
		int bYear = Integer.parseInt(birthday.trim().substring(0, 4));
		int bMonth = Integer.parseInt(birthday.trim().substring(5, 7));
		int bDay = Integer.parseInt(birthday.trim().substring(8, 10));

		// For example, born in month 10 on day 7, and now month 3 on day 5, four calendar years
		// later. Month 3 < 10 borrows a year, giving 15 months and 3 years. Then m = 5, and day 7
		// > 5 makes it 4, so the result is 3 years 4 months.
		if (nowMonth < bMonth) {
			nowYear = nowYear - 1;
			nowMonth = nowMonth + 12;
		}

		// calculate
		int y = nowYear - bYear;
		int m = nowMonth - bMonth;	
		
		//如果经过的日数小于当前日期，则月数减去1
		if(bDay > nowDay)
		{
			m--;
		}

		// borrow a year when the month count went negative
		if (m < 0) {
			// For example, same month with birth day 20 and today day 10: m went from 0 to -1, so
			// it becomes 11 and one year is dropped.
			y--;
			m += 12;
		}

		// A birthday in the future clamps to 0 years 0 months instead of showing negative values.
		if (y < 0) {
			y = 0;
			m = 0;
		}

		StringBuilder b = new StringBuilder();
		b.append(y);
		b.append(context.getString(R.string.babycal_baby_age_year));
		b.append(m);
		b.append(context.getString(R.string.babycal_baby_age_month));
		return b.toString();
	}

	public Bitmap getAvatarImage(Context context) {
		String path = BabyCalUtils.getPicturesFolderOfChild(this);
		// The folder string is joined directly to the file name, so it must already end with a
		// separator.
		String fileName = path + BABY_PHOTO_FILE_NAME;
		Bitmap yourBitmap = BitmapFactory.decodeFile(fileName, null);
		// decodeFile gives null when the custom photo is absent or undecodable, and then the
		// gender drawable is used.
		if(yourBitmap == null){
			int resId = isBoy() ? R.drawable.avatar_boy : R.drawable.avatar_girl;
			yourBitmap = ((BitmapDrawable) context.getResources().getDrawable(resId)).getBitmap();
		}
		return yourBitmap;
	}

	public String getNameString() {
		StringBuilder b = new StringBuilder();
		// First name, a space, then the gender label.
		b.append(firstName).append(" ").append(gender);
		return b.toString();
	}
	
	public String getAppIdString () {
		// The calendar app key. BabyList removes this same prefix-plus-id string from the app
		// stores when a child is deleted.
		return "Ikuji_@_" + getBabyId();
	}
	
	public String getAppNameString() {
		StringBuilder b = new StringBuilder();
		// Last and first name with no space between them, then a space and the gender label.
		b.append(getLastName()).append(getFirstName()).append(" ").append(gender);
		return b.toString();
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBabyId() {
		return babyId;
	}

	public void setBabyId(String babyId) {
		this.babyId = babyId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

}
