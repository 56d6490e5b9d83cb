/*
 * Tests strings for content. Only the plain space is stripped, so a string holding just a tab
 * counts as not blank.
 */
package com.obtevo.app.utils;

public class StringUtils {
	// return true if is not null and not blank, otherwise return false
	public static boolean isNotBlank(String string) {
		if (string == null || string.length() == 0
				|| string.replace(" ", "").length() == 0)
			return false;
		return true;
	}
}
