/*
 * Null-safe emptiness check; text made only of whitespace counts as non-empty.
 */
package com.melsatix.ad.plugin.log;

public class StringUtils {

	public static boolean isEmpty(CharSequence cs) {
		return cs == null || cs.length() == 0;
	}

}
