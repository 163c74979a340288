/*
 * Holds the application Context in a static field and reads values from the app's manifest
 * meta-data through it. setContext must run before getLoginChannel, getGame or isDebug. Until then
 * those getters pass a null context, the lookup throws, the exception is caught, and each returns
 * its default. Each meta-data reader fetches ApplicationInfo with GET_META_DATA on every call. It
 * falls back to an empty string, 0 or false when the key is absent or the lookup fails.
 */
package com.obvator.sdkhelper.support.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppConfig  {
	private static Context mContext;
	 
	public static void setContext(Context context) {
		// Stores the application context rather than the argument, so a passed Activity is not
		// kept in the static field.
		mContext = context.getApplicationContext();
	}
	
	public static Context getContext() {
		if (null != mContext && mContext instanceof Context) {
			return mContext;
		}
		return null;
	}

	public static String getLoginChannel() {
		String loginSDKName = getMeteDataString(mContext, "loginsdkname");
		// A missing or empty loginsdkname entry, including the "" returned on lookup failure,
		// yields the default channel "yc".
		if (null == loginSDKName || loginSDKName.isEmpty()) {
			return "yc";
		}
		return loginSDKName;
	}

	public static String getGame() {
		return getMeteDataString(mContext, "YC_GAME_NAME");
	}
	
	public static boolean isDebug() {
		return getMeteDataBoolean(mContext, "IS_DEBUG");
	}

	public static String getMeteDataString(Context context, String key) {
		String value = "";
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			value = appInfo.metaData.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value == null ? "" : value;
	}
	
	public static int getMeteDataInt(Context context, String key) {
		int value = 0;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			value = appInfo.metaData.getInt(key,0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static boolean getMeteDataBoolean(Context context, String key) {
		boolean value = false;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			value = appInfo.metaData.getBoolean(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
}
