/*
 * Contract each analytics plugin implements so DataCollectManager can forward lifecycle, account,
 * role, payment and custom events to it with the same arguments; getDeviceId is the only member
 * whose result the manager reads back.
 */
package com.obvator.sdkhelper.support.datacollect;

import android.app.Activity;
import android.app.Application;

public interface IDataCollectManager {
    void applicationInitSdk(Application application);
    public void initDataSDK(Activity activity);
    public void registerAccount(String accountID);
    public void loginAccount(String accountID);
    public void createRole(String serverId, String serverName, String roleName);
    public void updateLevel(String roleLevel);
    public void payReport(String payJsonInfo);
    public void onExitApp();
    public void customEvent(String customJson);
    public void onPause();
    public void onResume();
    public void onRequestSdkPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	public String getDeviceId();
}
