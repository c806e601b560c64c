package com.Util;

import android.os.Build;

/*
 * KDAssist Helper class for Android 泛用共用函数集
 *
 */

public class KDAssist {

	public static double androidGetCurrentTime() {
		// Divides as long before widening, so the result is whole seconds with the millisecond
		// remainder dropped.
		double _time = System.currentTimeMillis() / 1000;

		return _time;
	}

	public static String androidGetModelInfo() {
		String phoneModel = Build.MODEL;
		String androidVersion = Build.VERSION.RELEASE;

		String model = phoneModel + "," + androidVersion;

		model = model.replace(" ", "");
		return model;
	}
}
