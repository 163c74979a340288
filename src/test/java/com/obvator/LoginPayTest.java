/*
 * Robolectric tests of SupportActivity's login and pay calls. These answer the game through Unity
 * messages shaped "Name|status;payload", and Unity.callbacks() keeps them in order. The login test
 * follows account and result state through a change of account, a cancel and a re-login. The pay
 * test checks that an unpaid ChannelSdk answers status 0. A paid one answers 1, posts a pay event
 * to the local ad-report server, and logs to both data platforms. ChannelSdk's paid switch is
 * static, so the @After hook resets it for the other tests.
 */
package com.obvator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.channelsdk.ChannelSdk;
import com.obvator.androidsupport.SupportActivity;
import com.obvator.androidsupport.TestActivity;
import com.obvator.testsupport.AppTestRunner;
import com.obvator.testsupport.Unity;
import com.obvator.testsupport.net.LocalServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Login, pay (paid purchase reaching the ad-report server and the data platforms), sample screen. */
@RunWith(AppTestRunner.class)
public class LoginPayTest {
    @After
    public void unpaid() {
        ChannelSdk.setPaidForTests(false);
    }

    /**
     * Returns the newest Unity message, or null when none was sent.
     */
    static String last() {
        List<String> c = Unity.callbacks();
        return c.isEmpty() ? null : c.get(c.size() - 1);
    }

    /** Idles the main looper until a log line of the tag contains the text (the worker thread posts late). */
    static boolean logged(String tag, String text) throws InterruptedException {
        // At most 500 rounds with a 20 ms sleep, about ten seconds. Each round idles the looper so
        // that posted work runs; on timeout it returns false and the caller's assertTrue fails.
        for (int i = 0; i < 500; i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem l : ShadowLog.getLogsForTag(tag)) if (l.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void login() throws Exception {
        SupportActivity a = Robolectric.buildActivity(SupportActivity.class).setup().get();
        a.doLogin("");
        assertTrue(last().startsWith("LoginSdkBackMsg|1;"));
        // "LoginSdkBackMsg|1;" is 15 + 3 = 18 characters, so substring(18) leaves the JSON login
        // result.
        JSONObject r = new JSONObject(last().substring(18));
        String uid = r.getString("uid");
        assertEquals("bilibili", r.getString("channel"));
        assertEquals(uid, a.getUserAccount());
        assertEquals(r.toString(), a.m_result);

        // After a change of account, hasChangeAccount() is true once and then false, so reading
        // the flag clears it; the uid stays while the token is new.
        a.ChangeAccount();
        assertTrue(a.hasChangeAccount());
        assertFalse(a.hasChangeAccount());
        assertEquals(uid, a.getUserAccount());
        assertNotEquals(r.getString("token"), new JSONObject(a.m_result).getString("token"));

        // A cancel clears the account and the stored result; hasLogout() is likewise consumed by
        // its first read.
        a.OnLoginCancelCallBack();
        assertTrue(a.hasLogout());
        assertFalse(a.hasLogout());
        assertEquals("", a.getUserAccount());
        assertEquals("", a.m_result);

        // A callback login brings back the same uid, and showLoginView() after another cancel does
        // too.
        a.OnLoginCallBack("", "guest");
        assertEquals(uid, a.getUserAccount());
        a.OnLoginCancelCallBack();
        a.showLoginView();
        assertEquals(uid, a.getUserAccount());
        // Four success messages: doLogin, ChangeAccount, OnLoginCallBack and showLoginView.
        assertEquals(4, Unity.callbacks().stream().filter(m -> m.startsWith("LoginSdkBackMsg|1;")).count());

        // Once the activity is finishing, doLogin answers with status 0 and no payload.
        a.finish();
        a.doLogin("");
        assertEquals("LoginSdkBackMsg|0", last());
    }

    @Test
    public void pay() throws Exception {
        // Clearing the server's record keeps requests from earlier tests from satisfying await().
        LocalServer.get().reset();
        SupportActivity a = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // Delivering the result for request code 100 is what starts the data SDK, which the paid
        // case later logs to.
        a.onRequestPermissionsResult(100, new String[0], new int[0]);
        String role = "{\"serverID\":\"s1\"}";
        a.pay("{\"cpOrderID\":\"o1\",\"amount\":19800,\"fee_type\":\"RMB\"}", role);
        assertEquals("PaySdkBackMsg|0;o1", last());
        // An order that does not parse is answered with status 0 and an empty order id.
        a.pay("not json", role);
        assertEquals("PaySdkBackMsg|0;", last());
        // payVerify repeats the outcome of the last order that parsed, o1, not the failed one.
        a.payVerify();
        assertEquals("PaySdkBackMsg|0;o1", last());

        ChannelSdk.setPaidForTests(true);
        // An "ok" of 0 tells PayPipe to report the purchase.
        LocalServer.get().answer("/adv/ReportLimit", 200, "{\"ok\":0}");
        a.pay("{\"cpOrderID\":\"o2\",\"amount\":19800,\"fee_type\":\"RMB\"}", role);
        assertEquals("PaySdkBackMsg|1;o2", last());
        // Blocks until a request whose text contains the quoted order id reaches the server.
        String req = LocalServer.get().await("\"o2\"");
        assertTrue(req, req.startsWith("POST adv-report.example/adv/ReportLimit "));
        assertTrue(req, req.contains("\"event_type\":\"pay\"") && req.contains("\"fee\":19800"));
        assertTrue(logged("GravityEngine", "amount=19800 currency=RMB order=o2"));
        // The fee goes to the server as 19800, while SolarEngine gets it divided by 100: 19800 /
        // 100 = 198.0.
        assertTrue(logged("SolarEngine", "purchase order=o2 amount=198.0"));
        a.payVerify();
        assertEquals("PaySdkBackMsg|1;o2", last());
    }

    @Test
    public void sampleScreen() {
        TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The sample screen's first child of the content view is a container of buttons: index 0
        // logs in and index 1 pays.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(0).performClick();
        assertTrue(last().startsWith("LoginSdkBackMsg|1;{"));
        long before = System.currentTimeMillis();
        buttons.getChildAt(1).performClick();
        assertTrue(last(), last().matches("PaySdkBackMsg\\|0;pss_sstx1819_\\d{13}"));
        // "PaySdkBackMsg|0;" is 16 characters and "pss_sstx1819_" is 13, so substring(29) is the
        // 13-digit millisecond time, which must not be earlier than the click.
        assertTrue(Long.parseLong(last().substring(29)) >= before);
    }
}
