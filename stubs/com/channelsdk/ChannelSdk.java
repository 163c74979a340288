// Stand-in for the channel's sign-in and billing service: guest sign-in, and billing that answers unpaid unless a test sets it.
package com.channelsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public final class ChannelSdk {
    public interface LoginListener {
        void onLoginSuccess(String uid, String token);

        void onLoginFailed(String reason);
    }

    public interface PayListener {
        void onPayResult(String orderId, boolean paid);
    }

    private static String token;
    private static boolean paidForTests;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("channel_sdk", Context.MODE_PRIVATE);
    }

    public static void login(Activity activity, LoginListener listener) {
        if (activity == null || activity.isFinishing()) {
            listener.onLoginFailed(activity == null ? "no activity" : "activity is finishing");
            return;
        }
        SharedPreferences sp = prefs(activity);
        String uid = sp.getString("guest_uid", null);
        if (uid == null) {
            uid = "guest_" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            sp.edit().putString("guest_uid", uid).apply();
        }
        token = UUID.randomUUID().toString().replace("-", "");
        listener.onLoginSuccess(uid, token);
    }

    public static void logout(Context context) {
        token = null;
    }

    public static void pay(Activity activity, String orderId, int amountFen, String goodsName, PayListener listener) {
        boolean paid = paidForTests && amountFen > 0 && !TextUtils.isEmpty(orderId);
        if (!TextUtils.isEmpty(orderId)) {
            prefs(activity).edit().putBoolean("order_" + orderId, paid).apply();
        }
        listener.onPayResult(orderId, paid);
    }

    public static boolean queryOrder(Context context, String orderId) {
        return prefs(context).getBoolean("order_" + orderId, false);
    }

    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }
}
