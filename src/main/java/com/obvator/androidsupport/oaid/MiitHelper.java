/*
 * Wraps a one-off OAID query: the constructor stores a listener, and getDeviceIds asks OaidService
 * and forwards the OAID to that listener when the device reports support.
 */
package com.obvator.androidsupport.oaid;

import android.content.Context;
import android.util.Log;

import com.oaidservice.OaidService;

/**
 * Asks the device OAID service and hands the OAID to the AppIdsUpdater.
 */
public class MiitHelper
{
    private AppIdsUpdater _listener;

    public MiitHelper(AppIdsUpdater callback)
    {
        _listener = callback;
    }

    public void getDeviceIds(Context context)
    {
        OaidService.requestIds(context, new OaidService.IdsListener()
        {
            @Override
            public void onIds(boolean supported, String oaid)
            {
                Log.i(Oaid.TAG, "MiitHelper onIds supported=" + supported);
                // On unsupported devices, or with a null listener, the listener gets no call at
                // all rather than an empty id.
                if (supported && _listener != null) _listener.OnIdsAvalid(oaid);
            }
        });
    }

    public interface AppIdsUpdater
    {
        void OnIdsAvalid(String ids);
    }
}
