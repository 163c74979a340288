/*
 * Tests for network work that runs off the main thread. Account activation posts the code to the
 * member endpoint and then either calls back to the game or shows a toast. Log calls reach
 * GameWorld as Unity messages with the stat query filled in. HttpUtil's POST helper returns a body
 * only for status 200. Results from background threads are awaited by polling with waitFor.
 */
package com.obvator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvator.androidsupport.DeviceInfoUtil;
import com.obvator.androidsupport.SupportActivity;
import com.obvator.androidsupport.http.HttpUtil;
import com.obvator.testsupport.AppTestRunner;
import com.obvator.testsupport.Unity;
import com.obvator.testsupport.net.LocalServer;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Account activation, logging to the game, HTTP post helper. */
@RunWith(AppTestRunner.class)
public class HttpJobsTest {
    /**
     * Polls up to 500 times, 20 ms apart (about 10 seconds), then returns the final state, so a
     * late result still passes and a missing one fails.
     */
    private static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(20);
        return done.getAsBoolean();
    }

    @Test
    public void accountActivationPostsCodeAndReportsResult() throws Exception {
        LocalServer server = LocalServer.get();
        server.reset();
        SupportActivity a = Robolectric.buildActivity(SupportActivity.class).setup().get();
        server.answer("/Member.ashx", 200, "{\"ok\":1}");
        a.doAccountActive("abc");
        // The activation query carries q=3auth_n, the device id, the channel and the code in this
        // order.
        String q = "member.example/Member.ashx?q=3auth_n&did=" + DeviceInfoUtil.getDid(a) + "&ch=bilibili&code=abc";
        String r = server.await(q);
        // The request line ends with a space and nothing after it, which shows an empty POST body.
        assertEquals("POST " + q + " ", r);
        assertTrue(waitFor(() -> Unity.callbacks().contains("activeCallBack|{\"ok\":1}")));

        // another status: a toast on the UI thread and no callback
        server.reset();
        // Any status other than 200 takes the failure path; 403 stands for it here.
        server.answer("/Member.ashx", 403, "no");
        a.doAccountActive("bad");
        assertNotNull(server.await("code=bad"));
        assertTrue(waitFor(() -> {
            // The toast is posted to the main looper, so each poll runs the looper before reading
            // the toast text.
            shadowOf(Looper.getMainLooper()).idle();
            return "登陆验证失败".equals(ShadowToast.getTextOfLatestToast());
        }));
        // The failure adds no callback, so only the first success's callback is present.
        assertEquals(1, Unity.callbacks().stream().filter(m -> m.startsWith("activeCallBack|")).count());
    }

    @Test
    public void logAndHttpLogReachGameWorld() {
        SupportActivity a = Robolectric.buildActivity(SupportActivity.class).setup().get();
        a.Log("hello");
        assertTrue(Unity.messages().contains("GameWorld.PLog: hello"));
        // cmd is appended to the base URL, the standard fields follow, and the extra text goes
        // last, as the checks below show.
        a.sendHttpLog("http://stat.example/s.ashx?cmd=", "login", "&lv=3");
        String sent = Unity.messages().stream().filter(m -> m.startsWith("GameWorld.SendHttpLog: http://stat.example/s.ashx"))
                .findFirst().orElse("");
        assertTrue(sent, sent.startsWith("GameWorld.SendHttpLog: http://stat.example/s.ashx?cmd=login&cpsid=1001&n=com.obvator.t11.bilibili&m="));
        assertTrue(sent, sent.contains("&did=" + DeviceInfoUtil.getDid(a) + "&imei="));
        assertTrue(sent, sent.endsWith("&ch=bilibili&lv=3"));
    }

    @Test
    public void postHelperReturnsBodyOnlyFor200() throws Exception {
        LocalServer server = LocalServer.get();
        server.reset();
        server.answer("/x", 200, "body-ok");
        server.answer("/missing", 404, "gone");
        // The header argument is given as "name,value".
        assertEquals("body-ok", HttpUtil.httpPostString("http://adv-report.example/x", "a=1", "Content-Type,application/json"));
        assertEquals("POST adv-report.example/x a=1", server.await("/x"));
        // A 404 response, a null URL or a null body all give null.
        assertNull(HttpUtil.httpPostString("http://adv-report.example/missing", "a=1", null));
        assertNull(HttpUtil.httpPostString(null, "a=1", null));
        assertNull(HttpUtil.httpPostString("http://adv-report.example/x", null, null));
        // The second argument skips that many leading bytes: "##hello" with 2 gives "hello", and
        // without it the whole stream is returned.
        assertEquals("hello", HttpUtil.getStringByInputStream(new ByteArrayInputStream("##hello".getBytes()), 2));
        assertEquals("##hello", HttpUtil.getStringByInputStream(new ByteArrayInputStream("##hello".getBytes())));
    }
}
