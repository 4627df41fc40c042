/*
 * Wraps android.util.Log's five levels behind one static switch that starts enabled; setDebug
 * flips it for every caller in the process, silencing or restoring all levels at once.
 */
package com.ralnevo.health.utils;

import android.util.Log;

public class DebugUtils {
	private static boolean mNeedLog = true;
	
	public static void v(String tag, String msg) {
		if (mNeedLog) {
			Log.v(tag, msg);
		}
	}
	
	public static void d(String tag, String msg) {
		if (mNeedLog) {
			Log.d(tag, msg);
		}
	}
	
	public static void i(String tag, String msg) {
		if (mNeedLog) {
			Log.i(tag, msg);
		}
	}
	
	public static void w(String tag, String msg) {
		if (mNeedLog) {
			Log.w(tag, msg);
		}
	}
	
	public static void e(String tag, String msg) {
		if (mNeedLog) {
			Log.e(tag, msg);
		}
	}

	public static void setDebug(boolean debugable) {
		mNeedLog = debugable;
	}
}
