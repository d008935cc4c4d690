package com.daldavia.apps.babycal.fetus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.daldavia.apps.babycal.util.BabyCalUtils;

import java.io.Serializable;
import java.util.Calendar;

import jp.co.daldavia.fw.R;

/**
 * 胎児の情報。
 *
 */
public class Fetus implements Serializable {
	/**
	 * Changing this value makes previously serialized Fetus instances fail to deserialize.
	 */
	private static final long serialVersionUID = 3587718509343876055L;

	/** 標準幼児アバター（固定） */
	public static final String BABY_PHOTO_FILE_NAME_STANDARD= "avatarFetus.png";
	
	/** カスタム幼児アバター */
	public static final String BABY_PHOTO_FILE_NAME = "customFetusAvatar.png";
		
	private String birthday;
	private String height;
	private String weight;
	private String gender;
	private String babyId;
	private String firstName;
	private String lastName;
	private String content;
	private String avatar;

	/**
	 * コンストラクタ。
	 */
	public Fetus() {	
	}
	
	/**
	 * コンストラクタ。
	 * 
	 * @param birthday 出産予定日
	 * @param height 身長
	 * @param weight 体重
	 * @param gender 性別
	 * @param BabyId ID
	 * @param FirstName 名
	 * @param LastName 姓
	 * @param Content コンテンツ
	 * @param Avatar 頭像
	 */
	public Fetus(
			String birthday,
			String height,
			String weight,
			String gender,
			String BabyId ,
			String FirstName,
			String LastName,
			String Content,
			String Avatar			
			) {
        this.birthday = birthday;
        this.height = height;
        this.weight = weight;
        this.gender = gender;
        this.babyId = BabyId;
        this.firstName = FirstName;
        this.lastName = LastName;
        this.content = Content;
        this.avatar = Avatar;           
    }

	/**
	 * 男胎児かどうか。
	 * 
	 * @return true：男胎児、false：それ以外。
	 */
	public boolean isBoy() {
		// Matching ignores case, and a null gender gives false. These labels are not the same set
		// that getGenderStr treats as code 1.
		if( "男孩".equalsIgnoreCase(gender) || "宝宝".equalsIgnoreCase(gender)
				 || "boy".equalsIgnoreCase(gender) || "くん".equalsIgnoreCase(gender)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 胎児の情報を返す。
	 * 
	 * @param context Context
	 * @return 胎児の情報
	 */
	public String getInfoString(Context context) {	 

		StringBuilder sb = new StringBuilder();
		sb.append(getAgeString(context));
		sb.append("    ");
		// Height is shown in cm and weight in g. A null field appears as the text "null".
		sb.append(context.getString(R.string.babycal_baby_info_height));
		sb.append(height);
		sb.append("cm    ");
		sb.append(context.getString(R.string.babycal_baby_info_weight));
		sb.append(weight);
		sb.append("g");
		return sb.toString();
	}
	
	/**
	 * 年齢文字列を取得。
	 * 
	 * @param context Context
	 * @return 年齢情報
	 */
	public String getAgeString(Context context) {

		// This is the current date in the default time zone and locale, not the stored birthday.
		Calendar baby_birthday = Calendar.getInstance();
		int cal_year = baby_birthday.get(Calendar.YEAR) ;
		int cal_month = (baby_birthday.get(Calendar.MONTH)+1) ;
		
		// birthday must hold a four-digit year at positions 0–3 and a two-digit month at 5–6. A
		// null, shorter or non-numeric value throws. The day is ignored.
		int baby_year = Integer.parseInt(birthday.trim().substring(0, 4));
		int baby_month = Integer.parseInt(birthday.trim().substring(5, 7));
		
		int year = 0;
		int month = 0;
		
		// Borrow a year so the month difference stays non-negative. For example, now month 2 and
		// baby month 5 gives month 14, so the difference is 9 months with one year fewer.
		if (cal_month < baby_month)
		{
			cal_year--;
			cal_month += 12;	
		}
			
		year = cal_year - baby_year;
		month = cal_month - baby_month;
		
		// A negative year means the birthday month is still ahead. Because of the borrow above, a
		// later month in the same year also lands here, so it shows 0 years 0 months.
		if(year < 0){
			year = 0;
			month = 0;
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append(year);
		sb.append(context.getString(R.string.babycal_baby_age_year));
		sb.append(month);
		sb.append(context.getString(R.string.babycal_baby_age_month));
		return sb.toString();
	}
	
	/**
	 * 頭像を取得。
	 * 
	 * @param context Context
	 * @return 胎児の頭像
	 */
	public Bitmap getAvatarImage(Context context) {
		String folder = BabyCalUtils.getPicturesFolderOfFetus(this);
		// The folder is joined to the name directly, so it must end with a separator. decodeFile
		// returns null when the file is missing or cannot be decoded.
		Bitmap pictureBitMap  =  BitmapFactory.decodeFile(folder + Fetus.BABY_PHOTO_FILE_NAME, null);
		if(pictureBitMap == null){
			int id = R.drawable.avatar_fetus;
			// The cast requires the bundled avatar to be a bitmap drawable.
			pictureBitMap = ((BitmapDrawable)context.getResources().getDrawable(id)).getBitmap();
		}
		return pictureBitMap; 
	}
	
	/**
	 * 胎児の名前文字列を返す。
	 * 
	 * @return 名前文字列
	 */
	public String getNameString()
	{
		String result = "" ;
		// This ID shows only the first name, compared ignoring case.
		if ("MomID_001".equalsIgnoreCase(babyId))
		{
			result = firstName;
		}else if(getGenderStr() == 0){
			result = firstName;
		}else{
			result = firstName + " " + gender;
		}
		return result;
	}
	
	/**
	 * 胎児のアプリID文字列。
	 * 
	 * @return String AppId
	 */	
	public String getAppIdString() {
		return "Ikuji_@_" + getBabyId();
	}

	/**
	 * 胎児のアプリ名文字列。
	 * 
	 * @return String AppName
	 */	
	public String getAppNameString() {
		// Null name parts are concatenated as "null".
		return getLastName() + getFirstName() + " " + getGender();
	}

	/**
	 * 出産予定日。
	 * 
	 * @return 出産予定日
	 */	
	public String getBirthday() {
		return birthday;
	}

	/**
	 * 出産予定日。
	 * 
	 * @param birthday 出産予定日
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * 身長。
	 * 
	 * @return 身長
	 */
	public String getHeight() {
		return height;
	}

	/**
	 * 身長。
	 * 
	 * @param height 身長
	 */
	public void setHeight(String height) {
		this.height = height;
	}

	/**
	 * 体重。
	 * 
	 * @return 体重
	 */
	public String getWeight() {
		return weight;
	}

	/**
	 * 体重。
	 * 
	 * @param weight 体重
	 */
	public void setWeight(String weight) {
		this.weight = weight;
	}

	/**
	 * 性別。
	 * 
	 * @return 性別
	 */
	public String getGender() {
		return gender;
	}
	
	/**
	 * 性別文字列を返す。不明な場合は空文字。
	 * 
	 * @return String
	 */	
	public String getGenderBG()
	{
		String result = "" ;
		
		if(getGenderStr() == 0){
			result = "";
		}else{
			result = gender;
		}
		return result;
	}
	
	/**
	 * 性別コードを返す。
	 * 
	 * @return 0：不明、1：男、2：女
	 */	
	public int getGenderStr()
	{
		int result = 0 ;
		// Matching ignores case. Null or unlisted labels give 0.
		if("ちゃん".equalsIgnoreCase(gender) || "女孩".equalsIgnoreCase(gender) || "Girl".equalsIgnoreCase(gender))
		{	
			result = 2;
		}
		else if("くん".equalsIgnoreCase(gender) || "男孩".equalsIgnoreCase(gender) || "Boy".equalsIgnoreCase(gender))
		{
			result = 1;
		}

		return result;
	}

	/**
	 * 性別。
	 * 
	 * @param gender 性別
	 */
	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * ID。
	 * 
	 * @return ID
	 */
	public String getBabyId() {
		return babyId;
	}

	/**
	 * ID。
	 * 
	 * @param babyId ID
	 */
	public void setBabyId(String babyId) {
		this.babyId = babyId;
	}

	/**
	 * 名。
	 * 
	 * @return 名
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * 名。
	 * 
	 * @param firstName 名
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	/**
	 * 姓。
	 * 
	 * @return 姓
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * 姓。
	 * 
	 * @param lastName 姓
	 */
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * コンテンツ。
	 * 
	 * @return String
	 */	
	public String getContent() {
		return content;
	}

	/**
	 * コンテンツ。
	 * 
	 * @param content content
	 */	
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * 胎児の頭像。
	 * 
	 * @return 頭像
	 */
	public String getAvatar() {
		return avatar;
	}

	/**
	 * 胎児の頭像。
	 * 
	 * @param Avatar 頭像
	 */	
	public void setAvatar(String Avatar) {
		this.avatar = Avatar;
	}

	}
