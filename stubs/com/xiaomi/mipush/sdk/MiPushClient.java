// Stand-in for the Xiaomi push SDK: registration keeps a reg id and broadcasts the result to the app's PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";
    public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }

    /** an empty app id or key fails (result code -1, no reg id); otherwise the reg id is made once and kept */
    public static void registerPush(Context context, String appId, String appKey) {
        ArrayList<String> args = new ArrayList<String>();
        long code = -1;
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
            SharedPreferences sp = prefs(context);
            if (sp.getString("reg_id", null) == null) {
                // The reg id is a random value made on the device here, while the Xiaomi push SDK
                // gets the reg id from Xiaomi's push servers once registration succeeds.
                sp.edit().putString("reg_id", UUID.randomUUID().toString().replace("-", "")).apply();
            }
            args.add(sp.getString("reg_id", null));
            code = ErrorCode.SUCCESS;
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION_REGISTER_RESULT).setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, COMMAND_REGISTER);
        intent.putStringArrayListExtra(PushMessageReceiver.EXTRA_ARGUMENTS, args);
        intent.putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, code);
        context.sendBroadcast(intent);
    }

    /** null until a registration succeeded */
    public static String getRegId(Context context) {
        return prefs(context).getString("reg_id", null);
    }

    public static void clearNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
