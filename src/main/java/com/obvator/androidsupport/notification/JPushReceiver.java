/*
 * Handles JPush broadcasts by intent action. A received notification is cleared when the app is in
 * the foreground, an opened notification brings SupportActivity forward, and other actions are
 * only logged. Any exception thrown while handling is caught and logged, so exceptions do not
 * escape onReceive.
 */
package com.obvator.androidsupport.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.obvator.androidsupport.SupportActivity;
import com.obvator.androidsupport.SupportApplication;

public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("JPUSHDEMO", "BOARDCAST RECEIVE");
        try {
            intent.getExtras();
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                Log.d("JPUSHDEMO", "ACTION_REGISTRATION_ID");
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                Log.d("JPUSHDEMO", "ACTION_MESSAGE_RECEIVED");
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                Log.d("JPUSHDEMO", "ACTION_NOTIFICATION_RECEIVED");
                // The cast throws ClassCastException if the application class is not
                // SupportApplication, and that exception lands in the catch below.
                SupportApplication application = (SupportApplication) context.getApplicationContext();
                if (application != null) {
                    if (application.isApplicationForground()) {
                        JPushInterface.clearAllNotifications(context);
                    }
                }
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Log.d("JPUSHDEMO", "ACTION_NOTIFICATION_OPENED");
                Intent i = new Intent(context, SupportActivity.class);
                // NEW_TASK is needed to start an activity from a receiver's non-activity context.
                // CLEAR_TOP finishes any activities above an existing SupportActivity in its task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                Log.d("JPUSHDEMO", "ACTION_RICHPUSH_CALLBACK");
            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                Log.d("JPUSHDEMO", "ACTION_CONNECTION_CHANGE");
            } else {
                Log.d("JPUSHDEMO", "UNKNOW");
            }
        } catch (Exception e) {
            Log.e("JPUSHDEMO", "BOARDCAST EXCEPTION", e);
        }

    }
}
