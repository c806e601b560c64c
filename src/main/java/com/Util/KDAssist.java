/*
 * Static helpers: the current wall-clock time in seconds as a fractional double, and a device
 * string of model and OS release.
 */
package com.Util;

import android.os.Build;

/*
 * KDAssist Helper class for Android 泛用共用函数集
 *
 */

public class KDAssist {

	public static double androidGetCurrentTime() {
		return System.currentTimeMillis() / 1000.0;
	}

	public static String androidGetModelInfo() {
		String phoneModel = Build.MODEL;
		String androidVersion = Build.VERSION.RELEASE;

		String model = phoneModel + "," + androidVersion;

		// Every space is stripped, so model "A B" with release "9" gives "AB,9".
		model = model.replace(" ", "");
		return model;
	}
}
