/*
 * Robolectric tests for SupportApplication. onCreate must set the shared config context, debug
 * logging and the data plugins. Foreground state must follow the game activity's resume and pause.
 * The manifest meta-data getters are checked, and so is the HTTP stat log, whose request is
 * captured by LocalServer.
 */
package com.obvator;

import static org.junit.Assert.*;

import com.obvator.androidsupport.DeviceInfoUtil;
import com.obvator.androidsupport.SupportActivity;
import com.obvator.androidsupport.SupportApplication;
import com.obvator.sdkhelper.support.base.AppConfig;
import com.obvator.sdkhelper.support.datacollect.DataCollectManager;
import com.obvator.sdkhelper.support.utils.LogUtils;
import com.obvator.testsupport.AppTestRunner;
import com.obvator.testsupport.net.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Application start. */
@RunWith(AppTestRunner.class)
public class ApplicationTest {
    private final SupportApplication app = (SupportApplication) RuntimeEnvironment.getApplication();

    @Test
    public void createSetsConfigDebugModeAndPlugins() {
        // statics outlive the test's application, so clear them and create again
        ReflectionHelpers.setStaticField(AppConfig.class, "mContext", null);
        // With the plugin manager cleared, the getInstance call below sees the plugins that this
        // onCreate sets up.
        ReflectionHelpers.setStaticField(DataCollectManager.class, "mDataManager", null);
        LogUtils.setDebugLogModel(false);
        app.onCreate();
        assertSame(app, AppConfig.getContext());
        assertTrue(LogUtils.DEBUG_VERSION);
        // A device id other than "unknown" is expected once onCreate has set up the plugins.
        assertNotEquals("unknown", DataCollectManager.getInstance().getDeviceId("reyunsolar"));
    }

    @Test
    public void foregroundOnlyWhileGameActivityResumed() {
        // No activity has been resumed yet, so the application starts out in the background.
        assertFalse(app.isApplicationForground());
        ActivityController<SupportActivity> game = Robolectric.buildActivity(SupportActivity.class).setup();
        assertTrue(app.isApplicationForground());
        game.pause();
        assertFalse(app.isApplicationForground());
        game.resume();
        assertTrue(app.isApplicationForground());
    }

    @Test
    public void metaDataGettersAndHttpLog() throws Exception {
        // These meta-data values also appear in the stat query checked below: cps channel 1001 and
        // channel bilibili.
        assertEquals("1000001", app.GetYvSDKAppid());
        assertEquals("bilibili", app.getLoginChannel());
        assertEquals(1001, app.getCpsChannel());

        LocalServer.get().reset();
        app.sendHttpLog("http://stat.example/stat.ashx");
        // await returns the captured request line containing this text; the null check below
        // treats null as no such request.
        String r = LocalServer.get().await("stat.example/stat.ashx?cpsid=");
        assertNotNull(r);
        // The query fields come in a fixed order: cpsid, n (the package), m, then did, imei, ch
        // and tdid further on.
        assertTrue(r, r.startsWith("GET stat.example/stat.ashx?cpsid=1001&n=com.obvator.t11.bilibili&m="));
        assertTrue(r, r.contains("&did=" + DeviceInfoUtil.getDid(app) + "&imei="));
        assertTrue(r, r.contains("&ch=bilibili&tdid="));
    }
}
