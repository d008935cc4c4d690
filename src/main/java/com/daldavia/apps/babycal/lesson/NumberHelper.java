/*
 * Formats an int with at least two digits, so 7 becomes "07".
 */
package com.daldavia.apps.babycal.lesson;

import java.text.DecimalFormat;

public class NumberHelper {
	public static String LeftPad_Tow_Zero(int number) {
		DecimalFormat formatter = new DecimalFormat("00");
		return formatter.format(number);
	}
}
