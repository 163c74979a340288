/*
 * Drives pay events straight through PayPipe.inst().next. Each one is answered by the local
 * ad-report server with a chosen body, and the test then checks whether GravityEngine logged the
 * order. Every answer PayPipe handles leaves a "ret is" line in its log, so reported() waits for
 * that count to grow before looking. The start event sent during setup must be handled first, so
 * that its line is not taken for an order's answer.
 */
package com.obvator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvator.androidsupport.SupportActivity;
import com.obvator.androidsupport.entity.PayPipe;
import com.obvator.testsupport.AppTestRunner;
import com.obvator.testsupport.net.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** PayPipe's decision after the ad-report answer: amount >= 2 unless the server's "ok" says otherwise (0 = report). */
@RunWith(AppTestRunner.class)
public class PayPipeRulesTest {
    /**
     * Counts the answers PayPipe has logged so far.
     */
    static long answered() {
        return ShadowLog.getLogsForTag("PayPipe").stream().filter(l -> l.msg.startsWith("ret is")).count();
    }

    /** Sends one pay event through the pipe and says whether the data platforms got the purchase. */
    static boolean reported(SupportActivity a, int amount, String answer, String id) throws Exception {
        LocalServer.get().answer("/adv/ReportLimit", 200, answer);
        // The count before sending is the baseline; it grows by one when this order's answer is
        // handled.
        long n = answered();
        PayPipe.inst().next(a, a.getPackageName(), "bilibili", new PayPipe.Params_Pay(amount, id, "RMB"));
        assertNotNull(LocalServer.get().await("\"" + id + "\""));
        // Waits at most about ten seconds for the count to change.
        for (int i = 0; i < 500 && answered() == n; i++) Thread.sleep(20);
        Thread.sleep(100); // the worker posts right after logging the answer
        shadowOf(Looper.getMainLooper()).idle();
        // The trailing space in "order=" + id + " " keeps an id from matching another id that
        // starts with it.
        return ShadowLog.getLogsForTag("GravityEngine").stream().anyMatch(l -> l.msg.contains("order=" + id + " "));
    }

    @Test
    public void okDecides() throws Exception {
        LocalServer.get().reset();
        SupportActivity a = Robolectric.buildActivity(SupportActivity.class).setup().get();
        a.onRequestPermissionsResult(100, new String[0], new int[0]);
        // Waits for the start event's request and its logged answer, so the baseline in reported()
        // is not thrown off.
        assertNotNull(LocalServer.get().await("\"event_type\":\"start\""));
        for (int i = 0; i < 500 && answered() == 0; i++) Thread.sleep(20);

        // Amount 1 with no "ok" falls below 2, so nothing is reported. Amount 2 with an empty body
        // meets the threshold. Amount 500 with "ok" 1 is still refused, and amount 1 with "ok" 0
        // is reported anyway.
        assertFalse(reported(a, 1, "{}", "r1"));
        assertTrue(reported(a, 2, "", "r2"));
        assertFalse(reported(a, 500, "{\"ok\":1}", "r3"));
        assertTrue(reported(a, 1, "{\"ok\":0}", "r4"));
    }
}
