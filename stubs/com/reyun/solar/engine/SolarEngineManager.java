// Stand-in for the SolarEngine SDK: initialize answers by app key, events are logged, the distinct id is made once and kept.
package com.reyun.solar.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.reyun.solar.engine.infos.SELoginEventModel;
import com.reyun.solar.engine.infos.SEPurchaseEventModel;
import com.reyun.solar.engine.infos.SERegisterEventModel;

import java.util.UUID;

public class SolarEngineManager {
    private static final String TAG = "SolarEngine";
    private static final SolarEngineManager instance = new SolarEngineManager();
    private Context context;
    private String channel, accountId;

    public static SolarEngineManager getInstance() {
        return instance;
    }

    public void preInit(Context context, String appKey) {
        this.context = context.getApplicationContext();
    }

    public void initialize(Context context, String appKey, SolarEngineConfig config, OnInitializationCallback callback) {
        this.context = context.getApplicationContext();
        if (config.logEnabled) {
            Log.d(TAG, "initialize appKey=" + appKey + " distinctId=" + getDistinctId());
        }
        callback.onInitializationCompleted(TextUtils.isEmpty(appKey) ? 1 : 0);
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void login(String accountId) {
        this.accountId = accountId;
    }

    public void trackAppRegister(SERegisterEventModel model) {
        // Events are only written to the log here, while the SolarEngine SDK reports tracked
        // events to its servers.
        Log.i(TAG, "register " + model + " channel=" + channel + " distinctId=" + getDistinctId());
    }

    public void trackAppLogin(SELoginEventModel model) {
        Log.i(TAG, "login " + model + " account=" + accountId + " channel=" + channel + " distinctId=" + getDistinctId());
    }

    public void trackPurchase(SEPurchaseEventModel model) {
        Log.i(TAG, "purchase " + model + " account=" + accountId + " channel=" + channel + " distinctId=" + getDistinctId());
    }

    /** "" before preInit or initialize has given a context */
    public String getDistinctId() {
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences("solar_engine", Context.MODE_PRIVATE);
        String id = sp.getString("distinct_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("distinct_id", id).apply();
        }
        return id;
    }
}
