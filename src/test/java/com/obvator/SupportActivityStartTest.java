/*
 * Checks three things in turn. Starting SupportActivity sends the launch log and the bind request,
 * registers a battery receiver, asks for a permission and passes lifecycle calls to the
 * data-collection plugin. A ucf launch brought to front finishes early. The OAID reaches device
 * info and the bind request only when meta-data enables it. The helpers change shared state in
 * place: recordPlugin swaps the "gravity" entry in DataCollectManager's singleton map, resetOaid
 * clears Oaid's static cache, and setMeta edits the installed package's meta-data. Network checks
 * use LocalServer, which outlives each sandbox, so tests reset it first and then await a request
 * containing a given text.
 */
package com.obvator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obvator.androidsupport.DeviceInfoUtil;
import com.obvator.androidsupport.SupportActivity;
import com.obvator.androidsupport.oaid.Oaid;
import com.obvator.sdkhelper.support.datacollect.DataCollectManager;
import com.obvator.sdkhelper.support.datacollect.IDataCollectManager;
import com.obvator.testsupport.AppTestRunner;
import com.obvator.testsupport.Unity;
import com.obvator.testsupport.net.LocalServer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class SupportActivityStartTest {
    /** Puts a recording plugin in place of "gravity" (the next application start puts the real one back). */
    @SuppressWarnings("unchecked")
    static List<Object[]> recordPlugin() {
        // Each call is stored as its method name and argument array, in call order, while the
        // activity runs; tests read the last entry after a lifecycle step.
        List<Object[]> calls = new ArrayList<>();
        ((Map<String, IDataCollectManager>) ReflectionHelpers.getField(DataCollectManager.getInstance(), "mIDataCollectManagerPlugins"))
                .put("gravity", (IDataCollectManager) Proxy.newProxyInstance(IDataCollectManager.class.getClassLoader(),
                        new Class<?>[]{IDataCollectManager.class}, (p, m, a) -> {
                            calls.add(new Object[]{m.getName(), a});
                            // String-returning methods get an empty string instead of null; every
                            // other method gets null.
                            return m.getReturnType() == String.class ? "" : null;
                        }));
        return calls;
    }

    /**
     * Clears Oaid's init flag and cached value, so the next activity start requests the OAID again
     * instead of reusing the one from an earlier start.
     */
    static void resetOaid() {
        ReflectionHelpers.setStaticField(Oaid.class, "_is_init", false);
        ReflectionHelpers.setStaticField(Oaid.class, "_oaid", "");
    }

    static void setMeta(String key, Object value) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Edits the package info the shadow package manager hands out, so the app sees the value
        // on its next read. Only Boolean and String values are handled; any other type fails the
        // cast to String.
        android.os.Bundle md = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        if (value instanceof Boolean) md.putBoolean(key, (Boolean) value); else md.putString(key, (String) value);
        // Reads the value back through the package manager's normal lookup to prove the app will
        // see it.
        assertEquals(value, app.getPackageManager().getApplicationInfo(app.getPackageName(), 128).metaData.get(key));
    }

    @Test
    public void startSendsLaunchLogBindInfoAndRequestsPermissionAndLifecycleReachesPlugins() throws Exception {
        // Forgets requests from earlier tests, so await cannot match a stale bind request.
        LocalServer.get().reset();
        // The recorder goes in before the activity is built, so the activity's own lifecycle calls
        // are captured.
        List<Object[]> calls = recordPlugin();
        ActivityController<SupportActivity> c = Robolectric.buildActivity(SupportActivity.class).setup();
        SupportActivity a = c.get();
        assertTrue(Unity.messages().stream().anyMatch(m -> m.startsWith(
                "GameWorld.SendHttpLog: http://stat.example/stat.ashx?cmd=app_st&cpsid=1001&n=com.obvator.t11.bilibili")));
        // The text holds the did this activity reports, so only the bind request from this start
        // matches. await gives null after 10 s, which fails the next assert.
        String bind = LocalServer.get().await("&did=" + a.getDid(a) + "&imei=");
        assertNotNull(bind);
        assertTrue(bind, bind.startsWith("GET log-server.example:13013/app_sdk_dev?pl=Android"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED)));
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
        // setup() runs create, start and resume, so the last call the plugin saw is onResume;
        // pause() then adds onPause.
        assertEquals("onResume", calls.get(calls.size() - 1)[0]);
        c.pause();
        assertEquals("onPause", calls.get(calls.size() - 1)[0]);
        c.stop().destroy();
    }

    @Test
    public void ucfRepeatLaunchFinishesEarly() throws Exception {
        setMeta("loginsdkname", "ucf");
        // With the ucf login channel, this flag marks the start as a repeat. The activity sets
        // mRepeatCreate, finishes during create and requests no permission.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SupportActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        ActivityController<SupportActivity> c = Robolectric.buildActivity(SupportActivity.class, i).setup();
        assertTrue(c.get().mRepeatCreate);
        assertTrue(c.get().isFinishing());
        assertNull(shadowOf(c.get()).getLastRequestedPermission());
        // Drives the early-finished activity through its remaining callbacks, with no further
        // asserts.
        c.newIntent(new Intent()).pause().stop().destroy();
        // without the flag the ucf channel starts normally
        assertFalse(Robolectric.buildActivity(SupportActivity.class).setup().get().mRepeatCreate);
    }

    @Test
    public void oaidReachesDeviceInfoAndBindInfoOnlyWhenEnabled() throws Exception {
        LocalServer.get().reset();
        // resetOaid before each half makes the Oaid cache start empty, so each half sees only the
        // effect of its own meta-data.
        resetOaid();
        setMeta("enableoaid", false);
        SupportActivity a = Robolectric.buildActivity(SupportActivity.class).setup().get();
        assertEquals("", Oaid.Get());
        assertEquals("", DeviceInfoUtil.GetOAID(a));
        // OaidService writes the "oaid" key under "oaid_service" the first time it is asked, so an
        // absent key shows it was never asked while the option was off.
        assertFalse(a.getSharedPreferences("oaid_service", 0).contains("oaid"));

        resetOaid();
        setMeta("enableoaid", true);
        a = Robolectric.buildActivity(SupportActivity.class).setup().get();
        String oaid = Oaid.Get();
        // The value comes from OaidService, which makes one UUID and keeps it.
        assertFalse(oaid.isEmpty());
        assertEquals(oaid, DeviceInfoUtil.GetOAID(a));
        assertEquals(oaid, DeviceInfoUtil.GetChannelOAID(a));
        // The bind request carries the OAID in advid, right after an empty adid.
        assertNotNull(LocalServer.get().await("/app_sdk_dev?pl=Android&adid=&advid=" + oaid + "&"));
    }
}
