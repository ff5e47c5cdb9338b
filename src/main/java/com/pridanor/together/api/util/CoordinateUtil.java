package com.pridanor.together.api.util;

import java.util.Locale;

/**
 * Coordinates as the protocol sends them: decimal degrees, a dot as separator.
 */
public class CoordinateUtil {

	/**
	 * Mode 1, the only one used, keeps six decimals (about 0.1 m).
	 */
	public static String format(double value, int mode) {
		return String.format(Locale.US, "%.6f", value);
	}
}
