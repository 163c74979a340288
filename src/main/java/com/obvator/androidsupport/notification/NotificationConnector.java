/*
 * Chooses one push vendor at start-up, initializes its SDK, and later reports the device's
 * registration ID for a user to a server, passing the outcome to Unity. init selects Xiaomi push
 * only on Xiaomi-made devices when the Xiaomi flag is enabled; otherwise it selects JPush. The
 * choice is stored in the static _currentVender. getRegID and ReportRegID read that field, so init
 * should run before reporting, or the JPush default is used.
 */
package com.obvator.androidsupport.notification;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.obvator.mobilesdk.sdk.notification.IReportNotificationListener;
import com.obvator.mobilesdk.sdk.notification.RemoteNotification;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationConnector {
    /**
     * The flags combine as a bitmask in init's enableVendor, so JPUSH | XIAOMI = 3 allows both.
     */
    public static final int JPUSH = 1;
    public static final int XIAOMI = 2;
    private static PushVender _currentVender = PushVender.JPush;

    public enum PushVender {
        JPush,
        XiaoMi,
    }

    public static void init(Context context) {
        init(context, JPUSH);
    }

    public static void init(Context context, int enableVendor) {
        Log.i("NotificationConnector", "BRAND:" + android.os.Build.BRAND + " MANUFACTURER：" + android.os.Build.MANUFACTURER);
        // The manufacturer is upper-cased, so "Xiaomi" and "xiaomi" both match.
        if ("XIAOMI".equals(android.os.Build.MANUFACTURER.toUpperCase())) {
            // With enableVendor 1 on a Xiaomi device, 1 & 2 = 0, so JPush is chosen. With
            // enableVendor 3, the result is 2 and Xiaomi is selected.
            if ((enableVendor & XIAOMI) == XIAOMI) {
                _currentVender = PushVender.XiaoMi;
                Log.i("NotificationConnector", "Vender: Xiaomi");
            } else {
                _currentVender = PushVender.JPush;
            }
        } else {
            Log.i("NotificationConnector", "Vender: JPUSH");
            _currentVender = PushVender.JPush;
        }
        switch (_currentVender) {
            case JPush:
                initJPush(context);
                break;
            case XiaoMi:
                initXiaoMi(context);
                break;
            default:
                break;
        }
    }

    private static void initXiaoMi(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The app ID and key come from the application's manifest meta-data under these keys.
            String miui_appId = appInfo.metaData.getString("XIAOMI_APPID");
            String miui_appKey = appInfo.metaData.getString("XIAOMI_APPKEY");
            // meta-data values carry a leading "_" so they are kept as strings
            if (miui_appId.startsWith("_")) {
                // For example, "_12345" becomes "12345", and a value without the prefix is used
                // unchanged.
                miui_appId = miui_appId.substring(1);
            }
            if (miui_appKey.startsWith("_")) {
                miui_appKey = miui_appKey.substring(1);
            }
            // Registration is skipped in any process of the app other than the main one.
            if (shouldInit(context)) {
                MiPushClient.registerPush(context, miui_appId, miui_appKey);

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true when the current process's entry in the running-process list has a name equal
     * to the package name, which marks the main process. Processes named like "pkg:push" return
     * false.
     */
    private static boolean shouldInit(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private static void initJPush(Context context) {
        JPushInterface.init(context);
    }

    private static String getRegID(Context context) {
        switch (_currentVender) {
            case JPush:
                return JPushInterface.getRegistrationID(context);
            case XiaoMi:
                return MiPushClient.getRegId(context);
        }
        return null;
    }

    /**
     * Reads userID, sessionID, server and tags from the JSON. optString turns missing keys into
     * empty strings, and malformed JSON throws JSONException to the caller.
     */
    public static boolean ReportNotificationID(Context ctx, String sjson) throws JSONException {
        JSONObject jsonMap = new JSONObject(sjson);
        String uid = jsonMap.optString("userID");
        String sessionID = jsonMap.optString("sessionID");
        String server = jsonMap.optString("server");
        String tages = jsonMap.optString("tags");
        Log.w("push Report", jsonMap.toString());
        return ReportRegID(ctx, uid, sessionID, server, tages);
    }

    public static boolean ReportRegID(Context context, String uid, String sessionID, String server, String tages) {
        String regID = getRegID(context);
        // false is returned only when the selected vendor gives no registration ID. true means the
        // report was started, and its outcome arrives later through the listener.
        if (regID == null) {
            Log.e("NotificationConnector", "RegID is null, vender is " + _currentVender.toString());
            return false;
        }
        Log.i("NotificationConnector", "RegID:" + regID + ", vender is " + _currentVender.toString());
        // The vendor is sent by its enum name, "JPush" or "XiaoMi".
        RemoteNotification.reportNotificationID(context, uid, sessionID, _currentVender.name(), regID,
                server, tages, new IReportNotificationListener() {
                    @Override
                    public void onResult(int errorCode, String msg, String params) {
                        Log.i("ReportNotificationRegID", "errorCode:" + errorCode + " msg:" + msg + " tag:" + params);
                        // Error code 0 means success, and Unity's GameWorld object gets a
                        // CallluaCallBack message of "PushSdkBackMsg|1;" followed by the returned
                        // params. Any other code sends "PushSdkBackMsg|0".
                        if (errorCode == 0) {
                            Log.w("push Report", "succ");
                            UnityPlayer.UnitySendMessage("GameWorld", "CallluaCallBack", "PushSdkBackMsg|1;" + params);
                        } else {
                            Log.w("push Report", "errorCode:" + errorCode);
                            UnityPlayer.UnitySendMessage("GameWorld", "CallluaCallBack", "PushSdkBackMsg|0");
                        }
                    }
                });
        return true;
    }

    public static void clean(Context context) {
        // Cancels all notifications previously posted by this app.
        NotificationManager manager = (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));
        manager.cancelAll();
    }
}
