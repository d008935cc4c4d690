/*
 * Supplies region lists for four categories. For categories 0, 1 and 2, state and county names or
 * codes are read through loadArray from serialized string lists in the app's assets. Category 3
 * and any other value fall back to fixed string-array resources. Asset file names are built from
 * the category and, for counties, the state code, and an asset that is missing or cannot be read
 * yields an empty array instead of null. getIndexOfRegionArray maps a stored value back to its
 * position in one of these arrays.
 */
package com.daldavia.base.cloud;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.List;

import jp.co.daldavia.fw.R;

public class RegionUtils {
	/**
	 * Returns the first index whose entry equals element when case is ignored, and 0 when nothing
	 * matches, so a miss looks the same as a match on the first entry. For example,
	 * {"Tokyo","Osaka"} with "osaka" gives 1, and with "Nagoya" gives 0. element must not be null.
	 */
	public static int getIndexOfRegionArray(String[] regionArray, String element) {
		for (int i = 0; i < regionArray.length; i++) {
			if (element.equalsIgnoreCase(regionArray[i])) {
				return i;
			}
		}
		
		return 0;
	}

	/**
	 * 都道府県のリストを取得します。
	 * 
	 * @param context
	 * @param category
	 *            0:日本、1:中国、2:米国、3:その他
	 */
	public static String[] getStateName(Context context, int category) {
		String[] state_array;

		String stateNameFileName = null;
		if (category == 0) {
			stateNameFileName = "region/region_state_japan_name.ser";
		} else if (category == 1) {
			stateNameFileName = "region/region_state_china_name.ser";
		} else if (category == 2) {
			stateNameFileName = "region/region_state_us_name.ser";
		} else if (category == 3) {
			// Category 3 and every unknown value return the resource array at once and never open
			// an asset.
			state_array = context.getResources().getStringArray(R.array.other_provincial_array);
			return state_array;
		} else {
			state_array = context.getResources().getStringArray(R.array.other_provincial_array);
			return state_array;
		}

		state_array = loadArray(context, stateNameFileName);

		// A failed load gives an empty array, so callers can use length without a null check.
		if (state_array == null) {
			state_array = new String[0];
		}

		return state_array;
	}

	/**
	 * 都道府県コードのリストを取得します。
	 * 
	 * @param context
	 * @param category
	 *            0:日本、1:中国、2:米国、3:その他
	 */
	public static String[] getStateCode(Context context, int category) {
		String[] state_array;

		String stateCodeFileName = null;
		if (category == 0) {
			stateCodeFileName = "region/region_state_japan_code.ser";
		} else if (category == 1) {
			stateCodeFileName = "region/region_state_china_code.ser";
		} else if (category == 2) {
			stateCodeFileName = "region/region_state_us_code.ser";
		} else if (category == 3) {
			// The code getters use the key array where the name getters use the name array.
			state_array = context.getResources().getStringArray(R.array.other_provincial_key_array);
			return state_array;
		} else {
			state_array = context.getResources().getStringArray(R.array.other_provincial_key_array);
			return state_array;
		}

		state_array = loadArray(context, stateCodeFileName);

		if (state_array == null) {
			state_array = new String[0];
		}

		return state_array;
	}

	/**
	 * Reads the first object of the asset as a List<String> and copies it into a String array of
	 * the same length. A missing file, a read error or an unknown class prints the stack trace and
	 * returns null, which every getter here replaces with an empty array.
	 */
	public static String[] loadArray(Context context, String path) {
		String[] state_array;

		InputStream fileIn = null;
		ObjectInputStream in = null;
		
		try {
			AssetManager am = context.getResources().getAssets();
			fileIn = am.open(path);
			in = new ObjectInputStream(fileIn);
			
			@SuppressWarnings("unchecked")
			List<String> stateList = (List<String>) in.readObject();

			state_array = stateList.toArray(new String[stateList.size()]);

			in.close();
			fileIn.close();
			
			return state_array;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 市区町村名のリストを取得します。
	 * 
	 * @param context
	 * @param category
	 *            0:日本、1:中国、2:米国、3:その他
	 * @param stateCode
	 *            都道府県コード
	 */
	public static String[] getCountyName(Context context, int category, String stateCode) {
		String[] county_array;

		String fileName = null;
		if (category == 0) {
			fileName = "region/region_county_japan_";
		} else if (category == 1) {
			fileName = "region/region_county_china_";
		} else if (category == 2) {
			fileName = "region/region_county_us_";
		} else if (category == 3) {
			county_array = context.getResources().getStringArray(R.array.other_provincial_array);
			return county_array;
		} else {
			county_array = context.getResources().getStringArray(R.array.other_provincial_array);
			return county_array;
		}

		// For example, category 0 with state code XX reads region/region_county_japan_XX_name.ser.
		// stateCode is used only for categories 0 to 2.
		fileName = fileName + stateCode + "_name.ser";
		county_array = loadArray(context, fileName);

		if (county_array == null) {
			county_array = new String[0];
		}

		return county_array;
	}
	
	/**
	 * 市区町村コードのリストを取得します。
	 * 
	 * @param context
	 * @param category
	 *            0:日本、1:中国、2:米国、3:その他
	 * @param stateCode
	 *            都道府県コード
	 */
	public static String[] getCountyCode(Context context, int category, String stateCode) {
		String[] county_array;

		String fileName = null;
		if (category == 0) {
			fileName = "region/region_county_japan_";
		} else if (category == 1) {
			fileName = "region/region_county_china_";
		} else if (category == 2) {
			fileName = "region/region_county_us_";
		} else if (category == 3) {
			// For category 3 the key array is returned whatever stateCode is.
			county_array = context.getResources().getStringArray(R.array.other_provincial_key_array);
			return county_array;
		} else {
			county_array = context.getResources().getStringArray(R.array.other_provincial_key_array);
			return county_array;
		}
		
		fileName = fileName + stateCode + "_code.ser";
		
		// 米国は名前ファイルをコードとして使用する
		if (category == 2) {
			// This replaces the code path built just above, so for category 2 the names list is
			// returned as the codes list.
			fileName = "region/region_county_us_" + stateCode + "_name.ser";
		}
		
		county_array = loadArray(context, fileName);

		// As in the other getters, a failed load returns an empty array rather than null.
		if (county_array == null) {
			county_array = new String[0];
		}

		return county_array;
	}
}
