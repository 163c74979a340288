/*
 * Wraps android.util.Log and prefixes every tag with OBVATOR_. Verbose, debug, info and warning
 * messages are written only while DEBUG_VERSION is true, which setDebugLogModel toggles.
 */
package com.obvator.sdkhelper.support.utils;

import android.util.Log;

public class LogUtils {
	public static boolean DEBUG_VERSION = false;
	/**
	 * Prefixed to every tag, so tag "Pay" logs as "OBVATOR_Pay".
	 */
	private static String mTag = "OBVATOR_";

	public static void setDebugLogModel(boolean isDebugLog) {
		LogUtils.DEBUG_VERSION = isDebugLog;
	}

	public static void v(String tag, String msg) {
		if (DEBUG_VERSION) {
			Log.v(mTag + tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (DEBUG_VERSION) {
			Log.d(mTag + tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG_VERSION) {
			Log.i(mTag + tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUG_VERSION) {
			Log.w(mTag + tag, msg);
		}
	}

	/**
	 * Not gated by DEBUG_VERSION, so errors are logged even when debug logging is off.
	 */
	public static void e(String tag, String msg) {
		Log.e(mTag + tag, msg);
	}
}
