package com.obtevo.app.utils;

import android.util.Log;

/**
 * 日志工具类，msg可以为null
 */
public class ZwLog {

	public static final String TAG = "ZwLog";

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
