/*
 * Robolectric tests for SupportActivity's game-facing calls. Statistics reports must reach both
 * data platforms, checked through their log lines, and role data must reach the plugin recorder.
 * The back key and showExitView must raise the exit dialog. Advanced features must close web
 * pages, clear cache and notifications, return the OAID and forward custom events.
 */
package com.obvator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvator.androidsupport.SupportActivity;
import com.obvator.androidsupport.oaid.Oaid;
import com.obvator.testsupport.AppTestRunner;
import com.obvator.testsupport.Unity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** Role data, statistics, exit, advanced features. */
@RunWith(AppTestRunner.class)
public class GameCallsTest {
    /**
     * Counts the log lines for a tag that start with the given text, so checks can match a prefix
     * and ignore the rest of the line.
     */
    static long count(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(text)).count();
    }

    @Test
    public void statisticsAndRoleData() {
        SupportActivity a = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // An empty permission result still starts the data platforms before any account is
        // reported.
        a.onRequestPermissionsResult(100, new String[0], new int[0]);
        a.RegisterReYunSDK("acc1");
        a.PostInfoReYunRegister("acc2");
        a.LoginReYunSDK("acc1");
        a.PostInfoReYunLogin("acc2");
        // The Register and PostInfo calls each reach GravityEngine once, so the count is 2.
        assertEquals(2, count("GravityEngine", "register client="));
        assertEquals(2, count("GravityEngine", "login client="));
        assertEquals(2, count("SolarEngine", "register type=bilibili status=success"));
        // Both logins are logged, but only the acc2 line starts with exactly this text.
        assertEquals(1, count("SolarEngine", "login type=bilibili status=success properties={} account=acc2"));
        String id = a.getSharedPreferences("solar_engine", 0).getString("distinct_id", "");
        assertFalse(id.isEmpty());
        assertEquals(id, a.GetReYunSDKID());
        assertEquals("1001", a.GetReYunSDKChannel());
        // recordPlugin returns a list that collects, from now on, each plugin call as a method
        // name and an argument array.
        List<Object[]> calls = SupportActivityStartTest.recordPlugin();
        a.submitUserInfoData("{\"serverID\":\"s1\",\"serverName\":\"n\",\"gameRoleName\":\"r\"}", true);
        a.submitUserInfoData("{\"gameRoleLeve\":5}", false);
        // Text that isn't JSON adds no call, so only the two valid submissions are recorded.
        a.submitUserInfoData("bad", false);
        assertEquals(2, calls.size());
        assertEquals("createRole", calls.get(0)[0]);
        assertArrayEquals(new Object[]{"s1", "n", "r"}, (Object[]) calls.get(0)[1]);
        assertEquals("updateLevel", calls.get(1)[0]);
        assertArrayEquals(new Object[]{"5"}, (Object[]) calls.get(1)[1]);
    }

    @Test
    public void exit() {
        SupportActivity a = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // The back key alone must bring up the exit dialog.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        // Cancelling dismisses the dialog and leaves the activity running.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());

        List<Object[]> calls = SupportActivityStartTest.recordPlugin();
        a.showExitView();
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏吗？", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // ShadowProcess records killProcess instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(calls.stream().anyMatch(c -> c[0].equals("onExitApp")));
    }

    @Test
    public void advancedFeatures() {
        SupportActivity a = Robolectric.buildActivity(SupportActivity.class).setup().get();
        a.openWebPage("{\"url\":\"https://pss.example/p\",\"isdialog\":true}");
        Dialog d = ShadowDialog.getLatestDialog();
        // The page's WebView is the first child of the dialog's content view.
        WebView w = (WebView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        a.advanceFeatures("{\"type\":\"cleanwebcache\"}");
        assertTrue(shadowOf(w).wasClearCacheCalled());
        a.advanceFeatures("{\"type\":\"closewebpage\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // closewebpage sends "webmessage|closed" to the game and dismisses the dialog once the
        // main looper has run.
        assertTrue(Unity.callbacks().contains("webmessage|closed"));
        assertFalse(d.isShowing());

        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with id 7 on channel "c" gives cleannotification something to remove.
        nm.notify(7, new Notification.Builder(a, "c").setSmallIcon(android.R.drawable.sym_def_app_icon).build());
        assertEquals(1, shadowOf(nm).size());
        a.advanceFeatures("{\"type\":\"cleannotification\"}");
        assertEquals(0, shadowOf(nm).size());

        assertFalse(Oaid.Get().isEmpty());
        assertEquals(Oaid.Get(), a.advanceFeaturesRet("{\"type\":\"oaid\"}"));
        // Any type other than oaid returns "".
        assertEquals("", a.advanceFeaturesRet("{\"type\":\"other\"}"));
        List<Object[]> calls = SupportActivityStartTest.recordPlugin();
        a.reportDeviceInfo("{\"k\":1}");
        assertEquals(1, calls.size());
        assertEquals("customEvent", calls.get(0)[0]);
        assertArrayEquals(new Object[]{"{\"k\":1}"}, (Object[]) calls.get(0)[1]);
    }
}
