/*
 * Fetches the device's OAID at most once per process and keeps it in static state. init checks the
 * boolean "enableoaid" application meta-data. When it is true, init gives a MiitHelper the shared
 * updater and asks for the ids; otherwise it only logs. The updater later caches the value for Get
 * and passes it with the stored context to DeviceInfoUtil.setOAID and DeviceInfo.sendDidBindInfo.
 * It then notifies the listener, if one is set. Get returns an empty string until that callback
 * runs.
 */
package com.obvator.androidsupport.oaid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.obvator.androidsupport.DeviceInfoUtil;
import com.obvator.androidsupport.device_info.DeviceInfo;

public class Oaid
{

    public static String TAG = "Unity/OAID";

    /**
     * Set before any other step, so later calls return at once even if the first one threw or OAID
     * was disabled.
     */
    private static boolean _is_init=false;

    private static OaidListener listener;

    private static String _oaid="";

    /**
     * Holds the context passed to init as-is, because the updater needs it after init has
     * returned.
     */
    private static Context application_context;

    public static void setListener(OaidListener listener)
    {
        Oaid.listener = listener;
    }

    /**
     * Initializes OAID retrieval once, if enabled in the manifest meta-data.
     * @param base context used for the package manager and the device id request
     */
    public static void init(Context base)
    {
        try {
            if(_is_init)return;

            _is_init=true;

            application_context=base;

            if(enableOAID(base)) _get(base); else Log.w(TAG, "JLibrary oaid init: disabled");

            Log.i(TAG, "JLibrary.InitEntry(this) success,_oaid="+_oaid);
        }
        catch (Exception e)
        {
            Log.e(TAG,"JLibrary.InitEntry(this) failed!");
            e.printStackTrace();
        }
    }

    private static void _get(Context base)
    {
        // 传入构造参数
        MiitHelper helper = new MiitHelper(_AppIdsUpdater);

        // The id arrives later through _AppIdsUpdater, so the _oaid that init logs right after
        // this may still be empty.
        helper.getDeviceIds(base);

        Log.i(TAG, "wait for get oaid");
    }

    private static MiitHelper.AppIdsUpdater _AppIdsUpdater = new MiitHelper.AppIdsUpdater()
    {
        @Override
        public void OnIdsAvalid(String ids)
        {
            _oaid=ids;
            Log.i(TAG, "get oaids: " + ids);

            DeviceInfoUtil.setOAID(application_context, ids);
            DeviceInfo.sendDidBindInfo(application_context);

            if(listener!=null)listener.OnSuccess(ids);
        }
    };

    private static boolean enableOAID(Context base)
    {
        try {
            ApplicationInfo appInfo = base.getPackageManager().getApplicationInfo(base.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // A missing key reads as false, so OAID stays off unless the manifest sets it.
            boolean v = metaData.getBoolean("enableoaid", false);
            Log.i(TAG,"enableoaid="+String.valueOf(v));
            return v;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static String Get()
    {
        return _oaid;
    }

    public interface OaidListener
    {
        void OnSuccess(String oaid);
        void OnFail(String msg);
    }
}
