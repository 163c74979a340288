// Stand-in for the Gravity engine SDK: the configuration (app id, which device ids may be read, in which order).
package cn.gravity.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GEConfig {
    public enum ClientIdType { CLIENTID_ANDROID_ID, CLIENTID_OAID }

    final Context context;
    final String appId;
    boolean androidId, oaid, imei, mac;
    List<ClientIdType> clientIdOrder = new ArrayList<ClientIdType>();

    private GEConfig(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    public static GEConfig getInstance(Context context, String appId) {
        return new GEConfig(context, appId);
    }

    public void enableAndroidId(boolean enable) {
        androidId = enable;
    }

    public void enableOAID(boolean enable) {
        oaid = enable;
    }

    public void enableIMEI(boolean enable) {
        imei = enable;
    }

    public void enableMAC(boolean enable) {
        mac = enable;
    }

    public void setClientIdPriorityOrder(List<ClientIdType> order) {
        clientIdOrder = order;
    }

    @Override
    public String toString() {
        return "appId=" + appId + " androidId=" + androidId + " oaid=" + oaid + " imei=" + imei + " mac=" + mac + " order=" + clientIdOrder;
    }
}
