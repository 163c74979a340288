/*
 * Static device queries for callers that want plain values. Model, screen size, OS name and
 * release, network type and free data-partition space are read straight from Android. MAC,
 * operator, IMEI, cell ids, SD size and the JSON bundle are delegated to DeviceInfo, and the
 * channel OAID to Oaid. Nothing is cached, so each call reads current values.
 */
package com.obvator.androidsupport;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.obvator.androidsupport.device_info.DeviceInfo;
import com.obvator.androidsupport.oaid.Oaid;

/**
 * 设备信息: getDid / GetOAID / setOAID come from the sdkhelper class; values collected by
 * DeviceInfo are read from there.
 */
public class DeviceInfoUtil extends com.obvator.sdkhelper.support.utils.DeviceInfoUtil {

	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * Pixel sizes come from the resources' display metrics; getScreenHeight reads the same object.
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static String getOSName() {
		return "Android";
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	// Same values as SupportActivity.getNetworkType: "Wifi", "3G" or "".
	public static String GetNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated like having no active network, which gives "".
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null)
			return "";
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return "Wifi";
		// Every mobile connection is reported as "3G", whatever its generation. Other types, such
		// as Ethernet, fall through to "".
		if (info.getType() == ConnectivityManager.TYPE_MOBILE)
			return "3G";
		return "";
	}

	public static String getMac() {
		return DeviceInfo.mac();
	}

	public static String getOP(Context context) {
		return DeviceInfo.op();
	}

	public static String getIMEI(Context context) {
		return DeviceInfo.imei();
	}

	public static int getLAC(Context context) {
		return DeviceInfo.lac();
	}

	public static int getCID(Context context) {
		return DeviceInfo.cid();
	}

	public static long getSDCardSize() {
		return DeviceInfo.getSDCardSize();
	}

	// 系统分区可用空间, MB
	public static long getSystemSize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// The multiplication is done in long, so large partitions don't overflow. Available blocks
		// times block size gives bytes, and two divisions by 1024 round down to MB: for example,
		// 3,000,000 blocks of 4096 bytes give 12,288,000,000 bytes, which is 11718 MB.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024 / 1024;
	}

	public static String GetChannelOAID(Context context) {
		return Oaid.Get();
	}

	public static String getJsonData() {
		return DeviceInfo.jsonData();
	}
}
