/*
 * Persists device identifiers in the private "yc_support_data" SharedPreferences file and keeps a
 * distinct id in memory. GetOAID returns the stored OAID or an empty string. setOAID skips null or
 * empty values, so a stored OAID is never cleared. getDid returns the stored did, or generates,
 * stores and returns a new one.
 */
package com.obvator.sdkhelper.support.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceInfoUtil {
	/**
	 * Held only in memory: null until setDistinctId is called and not written to preferences.
	 */
	public static String distinctId = null;

	/**
	 * OAID 广告标识
	 * 
	 */
	public static String GetOAID(Context context) {
		String oaid = "";

		SharedPreferences sharedPreferences = context.getSharedPreferences("yc_support_data", Context.MODE_PRIVATE);
		if (sharedPreferences.contains("oaid")) {
			oaid = sharedPreferences.getString("oaid", "");
		}
		return oaid; 
	}
	/**
	 * 保存OAID
	 */
	public static void setOAID(Context context, String oaid) {

		SharedPreferences sharedPreferences = context.getSharedPreferences("yc_support_data", Context.MODE_PRIVATE);
		
		if (!TextUtils.isEmpty(oaid))
			sharedPreferences.edit().putString("oaid", oaid).commit();
	}
	
	private static boolean IsEmptyString(String str)
	{
		if (str == null || str.isEmpty())
			return true;
		
		return false;
	}
	/**
	 * 获取did
	 */
	public static String getDid(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("yc_support_data", Context.MODE_PRIVATE);

		if (sharedPreferences.contains("did")) {
			String did = sharedPreferences.getString("did", "");
			if (!IsEmptyString(did)) {
				return did;
			}
		}
		// A random UUID with hyphens removed, i.e. 32 hex characters; commit writes synchronously,
		// so later calls return this same value.
		String uid = UUID.randomUUID().toString();
		uid = uid.replace("-", "");
		sharedPreferences.edit().putString("did", uid).commit();
		return SafeString(uid);
	}

	public static String GetDistinctId() {
		return distinctId;
	}

	public static void setDistinctId(String distinct) {
		distinctId = distinct;
	}
	
	private static String SafeString(String content){
		if (content == null)
			return "";
		
		return content;
	}
}
