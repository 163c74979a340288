/*
 * Fans analytics events out to a set of plugins held in a map keyed by plugin name. A lazily
 * created singleton owns the map. initPlugins fills it and must run before any forwarding method;
 * until then the map is empty and every call does nothing. Each forwarding method walks the map's
 * values and calls the same-named method on every non-null plugin, in HashMap iteration order
 * rather than registration order. initDataSDK also remembers the Activity so the permission-result
 * handler can re-initialise the plugins with it.
 */
package com.obvator.sdkhelper.support.datacollect;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.HashMap;

public class DataCollectManager {
	/**
	 * Shared instance created on the first getInstance call.
	 */
	private static DataCollectManager mDataManager;
	private final String TAG = "DataCollectManager";
	private Activity mActivity;
	/**
	 * Only initPlugins adds entries, so the map holds at most these two names; getDeviceId looks
	 * plugins up by these same keys.
	 */
	private HashMap<String, IDataCollectManager> mIDataCollectManagerPlugins;

	public DataCollectManager() {
		mIDataCollectManagerPlugins = new HashMap<String, IDataCollectManager>();
	}

	/**
	 * Synchronized so concurrent first calls create a single instance; the public constructor
	 * still allows separate managers with their own empty maps.
	 */
	public synchronized static DataCollectManager getInstance() {
		if (mDataManager == null) {
			mDataManager = new DataCollectManager();
		}
		return mDataManager;
	}

	/**
	 * Calling this again replaces both plugins with fresh instances under the same keys, so the
	 * entry count stays at two.
	 */
	public void initPlugins(Context context) {

		// 添加一个新接入平台数据统计，需要在这里添加

		// 热云
		mIDataCollectManagerPlugins.put("reyunsolar", new com.obvator.plugin_data.reyunsolar.IDataCollectManagerImpl());
		// 引力
		mIDataCollectManagerPlugins.put("gravity", new com.obvator.plugin_data.gravity.IDataCollectManagerImpl());

	}

	public final void applicationInitSdk(Application application) {
		for (IDataCollectManager dataCollectManager : mIDataCollectManagerPlugins.values()) {
			if (dataCollectManager != null)
				dataCollectManager.applicationInitSdk(application);
		}

	}

	public final void initDataSDK(Activity activity) {
		// Saved before forwarding so onRequestSdkPermissionsResult can later re-run initialisation
		// with the same Activity.
		mActivity = activity;
		for (IDataCollectManager dataCollectManager : mIDataCollectManagerPlugins.values()) {
			if (dataCollectManager != null)
				dataCollectManager.initDataSDK(activity);
		}
	}

	public final void registerAccount(String account) {
		for (IDataCollectManager dataCollectManager : mIDataCollectManagerPlugins.values()) {
			if (dataCollectManager != null)
				dataCollectManager.registerAccount(account);
		}
	}

	public final void loginAccount(String account) {
		for (IDataCollectManager dataCollectManager : mIDataCollectManagerPlugins.values()) {
			if (dataCollectManager != null)
				dataCollectManager.loginAccount(account);
		}
	}

	public final void createRole(String serverId, String serverName, String roleName) {
		for (IDataCollectManager dataCollectManager : mIDataCollectManagerPlugins.values()) {
			if (dataCollectManager != null)
				dataCollectManager.createRole(serverId, serverName, roleName);
		}
	}

	public final void updateLevel(String roleLevel) {
		for (IDataCollectManager dataCollectManager : mIDataCollectManagerPlugins.values()) {
			if (dataCollectManager != null)
				dataCollectManager.updateLevel(roleLevel);
		}
	}

	public final void payReport(String payJsonInfo) {
		for (IDataCollectManager dataCollectManager : mIDataCollectManagerPlugins.values()) {
			if (dataCollectManager != null)
				dataCollectManager.payReport(payJsonInfo);
		}

	}

	public final void onExitApp() {
		for (IDataCollectManager dataCollectManager : mIDataCollectManagerPlugins.values()) {
			if (dataCollectManager != null)
				dataCollectManager.onExitApp();
		}

	}

	public final void customEvent(String customJson) {
		for (IDataCollectManager dataCollectManager : mIDataCollectManagerPlugins.values()) {
			if (dataCollectManager != null)
				dataCollectManager.customEvent(customJson);
		}
	}

	public final void onPause() {
		for (IDataCollectManager dataCollectManager : mIDataCollectManagerPlugins.values()) {
			if (dataCollectManager != null)
				dataCollectManager.onPause();
		}
	}

	public final void onResume() {
		for (IDataCollectManager dataCollectManager : mIDataCollectManagerPlugins.values()) {
			if (dataCollectManager != null)
				dataCollectManager.onResume();
		}
	}

	/**
	 * Every plugin gets the result first, then initDataSDK re-initialises each plugin once.
	 * initDataSDK must have run before this so that mActivity is set.
	 */
	public final void onRequestSdkPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (IDataCollectManager dataCollectManager : mIDataCollectManagerPlugins.values()) {
			if (dataCollectManager != null) {
				dataCollectManager.onRequestSdkPermissionsResult(requestCode, permissions, grantResults);
			}
		}
		// 权限结果返回后重新初始化数据sdk
		initDataSDK(mActivity);

	}

	/**
	 * A name not in the map returns "unknown", e.g. getDeviceId("x") gives "unknown"; a registered
	 * name returns whatever that plugin's getDeviceId returns.
	 */
	public String getDeviceId(String plugin_name) {
		if (mIDataCollectManagerPlugins.containsKey(plugin_name)) {
			return mIDataCollectManagerPlugins.get(plugin_name).getDeviceId();
		}
		return "unknown";
	}
}
