/*
 * Robolectric tests for SupportActivity's device queries. They compare each getDeviceInfo key with
 * its direct getter and cover network type set through the shadow ConnectivityManager, the
 * persisted device id, plugin ids after the permission result, root and package checks,
 * brightness, clipboard, and battery messages to Unity. Each test starts a fresh activity through
 * start().
 */
package com.obvator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.obvator.androidsupport.SupportActivity;
import com.obvator.testsupport.AppTestRunner;
import com.obvator.testsupport.Unity;

import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(AppTestRunner.class)
public class DeviceJobsTest {
    static SupportActivity start() {
        // setup() drives the activity through create, start and resume, so it is fully running
        // when returned.
        return Robolectric.buildActivity(SupportActivity.class).setup().get();
    }

    @Test
    public void deviceInfoByName() {
        SupportActivity a = start();
        String pkg = "com.obvator.t11.bilibili", rel = Build.VERSION.RELEASE;
        DisplayMetrics dm = a.getResources().getDisplayMetrics();
        assertEquals(pkg, a.getDeviceInfo("name"));
        assertEquals(pkg, a.getAppPackageName());
        assertEquals(Build.MODEL, a.getDeviceInfo("model"));
        assertEquals(Build.MODEL, a.getDeviceType());
        // The screen key joins width and height with "*", e.g. 320*470.
        assertEquals(dm.widthPixels + "*" + dm.heightPixels, a.getDeviceInfo("screen"));
        // The os key joins with "_", while getOS uses "Android OS " followed by the release.
        assertEquals("Android_" + rel, a.getDeviceInfo("os"));
        assertEquals("Android OS " + rel, a.getOS());
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        // Changing the shadow's active network switches the answer on the next call, which shows
        // the type is read fresh each time.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        assertEquals("Wifi", a.getDeviceInfo("net"));
        assertEquals("Wifi", a.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        assertEquals("3G", a.getDeviceInfo("net"));
        assertEquals("3G", a.getNetworkType());
        // These are the expected DeviceInfo values under Robolectric: empty MAC and IMEI, operator
        // -1, and loc -1_-1.
        assertEquals("", a.getDeviceInfo("mac"));
        assertEquals("-1", a.getDeviceInfo("op"));
        assertEquals("", a.getDeviceInfo("imei"));
        assertEquals("-1_-1", a.getDeviceInfo("loc"));
        String did = a.getDeviceInfo("did");
        // did is 32 lowercase hex characters and is stored under "did" in the yc_support_data
        // preferences.
        assertTrue(did.matches("[0-9a-f]{32}"));
        assertEquals(did, a.getDid(a));
        assertEquals(did, a.getSharedPreferences("yc_support_data", 0).getString("did", null));
        assertTrue(a.getDeviceInfo("SDSize").matches("\\d+"));
        assertTrue(a.getDeviceInfo("SySize").matches("\\d+"));
        shadowOf(a.getPackageManager()).setSystemFeature("x.feature", true);
        // The "hasSystemFeature;" prefix asks PackageManager about the feature named after the
        // semicolon.
        assertEquals("true", a.getDeviceInfo("hasSystemFeature;x.feature"));
        assertEquals("false", a.getDeviceInfo("hasSystemFeature;y.feature"));
        // Unknown keys and a null key both give "" instead of throwing.
        assertEquals("", a.getDeviceInfo("unknown"));
        assertEquals("", a.getDeviceInfo(null));
        // plugin ids once the data platforms are started by the permission result
        a.onRequestPermissionsResult(100, new String[]{"NULL"}, new int[]{-1});
        String tdid = a.getDeviceInfo("tdid"), solarid = a.getDeviceInfo("solarid");
        assertFalse(tdid.isEmpty());
        // Each plugin id must match the value the plugin stored in its own SharedPreferences.
        assertEquals(a.getSharedPreferences("gravity_engine", 0).getString("client_id", null), tdid);
        assertFalse(solarid.isEmpty());
        assertEquals(a.getSharedPreferences("solar_engine", 0).getString("distinct_id", null), solarid);
        assertEquals(1001, a.getCpsChannel());
        assertEquals("bilibili", a.getLoginChannel());
        // GetReYunSDKChannel returns the cps channel as text.
        assertEquals("1001", a.GetReYunSDKChannel());
    }

    @Test
    public void deviceChecksAndPersistedId() throws Exception {
        SupportActivity a = start();
        assertEquals(0, a.isRoot());
        assertEquals(1, a.isInstalledPackage(a.getPackageName()));
        assertEquals(0, a.isInstalledPackage("no.such.pkg"));
        // A null package name gives 0 rather than throwing.
        assertEquals(0, a.isInstalledPackage(null));
        // whoisyourdaddy gives "" until showmeyourmoney has produced an id.
        assertEquals("", a.whoisyourdaddy());
        String id = a.showmeyourmoney();
        assertTrue(id.matches("[0-9a-f]{32}"));
        // A second call returns the same id, so the id is kept, not regenerated.
        assertEquals(id, a.showmeyourmoney());
        byte[] md = MessageDigest.getInstance("MD5").digest((id + "3878c726").getBytes("UTF-8"));
        // The expected value is the MD5 of the id plus a fixed suffix, using digest bytes 3 down
        // to 0 in uppercase hex: a digest starting 0a 1b 2c 3d gives "3D2C1B0A".
        assertEquals(String.format("%02X%02X%02X%02X", md[3], md[2], md[1], md[0]), a.whoisyourdaddy());
    }

    @Test
    public void brightnessAndClipboard() {
        SupportActivity a = start();
        a.startAutoBrightness();
        assertTrue(a.isAutoBrightness());
        a.stopAutoBrightness();
        assertFalse(a.isAutoBrightness());
        a.setScreenBrightness(128);
        // The main looper must run before reading, since the brightness change is posted. Either
        // 127 or 128 is accepted, allowing one step lost on the way back.
        shadowOf(Looper.getMainLooper()).idle();
        int b = a.getScreenBrightness();
        assertTrue("" + b, b == 127 || b == 128);
        a.copyText2Clipboard("copied 文字");
        // The clipboard write is also posted, so the looper runs before the read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("copied 文字", a.getClipboard2Text());
    }

    @Test
    public void batteryPercentAndPowerMessagesWhileOn() {
        SupportActivity a = start();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50);
        a.sendBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
        // A battery broadcast with level 45 and scale 50 gives 45 * 100 / 50 = 90 percent.
        assertEquals(90, a.GetBattery());
        String power = "IPlugin.OnMessage: GetPower,45,50";
        // No power message is sent before onPowerStateChange(true).
        assertFalse(Unity.messages().contains(power));
        a.onPowerStateChange(true);
        a.sendBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
        // Unity.messages accumulates over the test: exactly one message after enabling, and still
        // one after disabling, so nothing is sent while the power state is off.
        assertEquals(1, Unity.messages().stream().filter(power::equals).count());
        a.onPowerStateChange(false);
        a.sendBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Unity.messages().stream().filter(power::equals).count());
    }
}
