// Stand-in for the device OAID service: the device's OAID, made once and kept.
package com.oaidservice;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class OaidService {
    public interface IdsListener {
        void onIds(boolean supported, String oaid);
    }

    public static void requestIds(Context context, IdsListener listener) {
        SharedPreferences sp = context.getSharedPreferences("oaid_service", Context.MODE_PRIVATE);
        String oaid = sp.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            sp.edit().putString("oaid", oaid).apply();
        }
        listener.onIds(true, oaid);
    }
}
