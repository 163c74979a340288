/*
 * Tests push handling. ReportNotification turns the game's JSON into a PushSdkBackMsg that carries
 * the vendor and registration id. The manifest's JPush and MiPush receivers clear notifications
 * while the app is in front, and on a click they clear them and open SupportActivity in a new
 * task. NotificationConnector.init picks the vendor from its flags, the device maker and whether
 * the current process is the main one. The chosen vendor is kept in a static field, so the vendor
 * test puts JPush back when it ends.
 */
package com.obvator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obvator.androidsupport.SupportActivity;
import com.obvator.androidsupport.notification.NotificationConnector;
import com.obvator.testsupport.AppTestRunner;
import com.obvator.testsupport.Unity;

import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/** ReportNotification, the push receivers from the manifest, clean, and the choice of push vendor. */
@RunWith(AppTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private String last() {
        List<String> c = Unity.callbacks();
        return c.isEmpty() ? null : c.get(c.size() - 1);
    }

    /**
     * Posts one notification, broadcasts the action, and returns how many notifications remain: 0
     * means the receiver cleared it, 1 means it was kept.
     */
    private int notified(String action) {
        nm.notify(7, new Notification.Builder(app, "push").setSmallIcon(android.R.drawable.ic_dialog_info).setContentText("n").build());
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        send(action);
        return shadowOf(nm).getAllNotifications().size();
    }

    private void send(String action) {
        // Naming the package delivers the broadcast to the app's own receivers; idling runs them
        // before the count is read.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("content", "c"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String opened(String action) {
        while (shadowOf(app).getNextStartedActivity() != null) ;
        send(action);
        Intent i = shadowOf(app).getNextStartedActivity();
        // The receiver starts the activity from a non-activity context, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return i.getComponent().getClassName();
    }

    @Test
    public void reportNotification() {
        SupportActivity a = Robolectric.buildActivity(SupportActivity.class).setup().get();
        assertTrue(a.ReportNotification("{\"userID\":\"u1\",\"sessionID\":\"s\",\"server\":\"x\",\"tags\":\"t\"}"));
        assertEquals("PushSdkBackMsg|1;uid=u1&sessionid=s&vendor=JPush&regid=" + JPushInterface.getRegistrationID(a) + "&server=x&tags=t", last());
        // Without userID the call still returns true but answers with status 0; only JSON that
        // does not parse returns false.
        assertTrue(a.ReportNotification("{\"sessionID\":\"s\",\"server\":\"x\"}"));
        assertEquals("PushSdkBackMsg|0", last());
        assertFalse(a.ReportNotification("{bad"));
    }

    @Test
    public void receivers() {
        ActivityController<SupportActivity> c = Robolectric.buildActivity(SupportActivity.class).setup();
        // While SupportActivity is resumed, incoming notifications are removed; after pause() they
        // stay.
        assertEquals(0, notified(JPushInterface.ACTION_NOTIFICATION_RECEIVED));
        assertEquals(0, notified("com.xiaomi.mipush.NOTIFICATION_ARRIVED"));
        c.pause();
        assertEquals(1, notified(JPushInterface.ACTION_NOTIFICATION_RECEIVED));
        assertEquals(1, notified("com.xiaomi.mipush.NOTIFICATION_ARRIVED"));
        assertEquals(SupportActivity.class.getName(), opened(JPushInterface.ACTION_NOTIFICATION_OPENED));
        assertEquals(SupportActivity.class.getName(), opened("com.xiaomi.mipush.NOTIFICATION_CLICKED"));
        assertEquals(0, shadowOf(nm).getAllNotifications().size()); // a click clears them too
        nm.notify(8, new Notification.Builder(app, "push").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        NotificationConnector.clean(app);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    private String report() throws Exception {
        // The return value must match whether a message was sent: true always adds one, false
        // never does.
        int before = Unity.callbacks().size();
        boolean reported = NotificationConnector.ReportNotificationID(app, "{\"userID\":\"u1\"}");
        assertEquals(reported, Unity.callbacks().size() > before);
        return reported ? last() : "not reported";
    }

    private ActivityManager.RunningAppProcessInfo process(String suffix) {
        // Builds a process entry named after the package plus a suffix, with this process's pid,
        // to stand in for the running process.
        return new ActivityManager.RunningAppProcessInfo(app.getPackageName() + suffix, android.os.Process.myPid(), null);
    }

    @Test
    public void vendorChoice() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals(app.getPackageName(), am.getRunningAppProcesses().get(0).processName); // the host lists the main process
        try {
            ShadowBuild.setManufacturer("Xiaomi");
            shadowOf(am).setProcesses(Collections.singletonList(process(":push"))); // not the app's main process: no registration
            // With the maker set to Xiaomi and only a ":push" process running, init does not
            // register with MiPush, so report() returns false.
            NotificationConnector.init(app, NotificationConnector.XIAOMI);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("not reported", report());
            shadowOf(am).setProcesses(Collections.singletonList(process("")));
            NotificationConnector.init(app, NotificationConnector.XIAOMI);
            shadowOf(Looper.getMainLooper()).idle();
            // Running as the main process, MiPush registers and a registration id becomes
            // available.
            assertNotNull(MiPushClient.getRegId(app));
            assertTrue(report(), report().contains("&vendor=XiaoMi&regid=" + MiPushClient.getRegId(app) + "&"));
            // The JPUSH flag alone switches the vendor back to JPush.
            NotificationConnector.init(app, NotificationConnector.JPUSH);
            assertTrue(report().contains("&vendor=JPush&regid=" + JPushInterface.getRegistrationID(app) + "&"));
            app.getSharedPreferences("jpush", 0).edit().clear().commit();
            ShadowBuild.setManufacturer("samsung");
            // With both flags on a non-Xiaomi device, JPush is chosen.
            NotificationConnector.init(app, NotificationConnector.XIAOMI | NotificationConnector.JPUSH);
            assertTrue(report().contains("&vendor=JPush&regid=" + JPushInterface.getRegistrationID(app) + "&"));
        } finally {
            // Runs even when an assertion fails, so later tests start with JPush as the current
            // vendor.
            ReflectionHelpers.setStaticField(NotificationConnector.class, "_currentVender", NotificationConnector.PushVender.JPush);
        }
    }
}
