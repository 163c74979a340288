// Stand-in for the Gravity engine SDK: initialize answers by app id, events are logged, the client id is made once and kept.
package cn.gravity.android;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.gravity.android.utils.GELog;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GravityEngineSDK {
    private static final String TAG = "GravityEngine";
    private final GEConfig config;
    private String channel;

    private GravityEngineSDK(GEConfig config) {
        this.config = config;
    }

    public static GravityEngineSDK setupAndStart(GEConfig config) {
        if (GELog.enabled) {
            Log.d(TAG, "setupAndStart " + config);
        }
        return new GravityEngineSDK(config);
    }

    /** a non-empty clientId becomes the current client id */
    public void initialize(String appId, String clientId, String name, String channel, InitializeCallback callback, boolean sync) {
        if (TextUtils.isEmpty(appId)) {
            callback.onFailed("empty app id", new JSONObject());
            return;
        }
        this.channel = channel;
        if (!TextUtils.isEmpty(clientId)) {
            prefs().edit().putString("client_id", clientId).apply();
        }
        JSONObject params = new JSONObject();
        try {
            params.put("app_id", appId).put("client_id", getCurrentClientId()).put("channel", channel);
        } catch (JSONException e) {
            callback.onFailed(e.getMessage(), new JSONObject());
            return;
        }
        Log.i(TAG, "initialize " + params);
        // Success is reported at once from the local values; the stub contacts no Gravity engine
        // service, unlike the real initialize.
        callback.onSuccess(params, new JSONObject());
    }

    public void trackRegisterEvent() {
        Log.i(TAG, "register client=" + getCurrentClientId() + " channel=" + channel);
    }

    public void trackLoginEvent() {
        Log.i(TAG, "login client=" + getCurrentClientId() + " channel=" + channel);
    }

    /**
     * Only logged here, like register and login; the real SDK reports these events to its service.
     */
    public void trackPayEvent(int amount, String currency, String orderId, String item, String payType) {
        Log.i(TAG, "pay client=" + getCurrentClientId() + " amount=" + amount + " currency=" + currency + " order=" + orderId
                + " item=" + item + " payType=" + payType);
    }

    public String getCurrentClientId() {
        SharedPreferences sp = prefs();
        String id = sp.getString("client_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("client_id", id).apply();
        }
        return id;
    }

    private SharedPreferences prefs() {
        return config.context.getSharedPreferences("gravity_engine", android.content.Context.MODE_PRIVATE);
    }
}
