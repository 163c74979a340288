/*
 * Drives SupportActivity.openWebPage with JSON options and checks the dialog, the WebView inside
 * it, the activity's orientation and the messages the page sends to Unity. open() drains the main
 * looper so the dialog is showing, then takes the first child of the latest dialog's content view
 * as the WebView. The counts of "webmessage|opened" and "webmessage|closed" add up over the whole
 * test, so the asserts compare running totals or a difference taken before and after a step.
 */
package com.obvator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.obvator.androidsupport.SupportActivity;
import com.obvator.androidsupport.YCWebViewConnector;
import com.obvator.mobilesdk.sdk.webview.WebSession;
import com.obvator.testsupport.AppTestRunner;
import com.obvator.testsupport.Unity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** openWebPage in its modes, page events to Unity, closeWebPage and cleanCache. */
@RunWith(AppTestRunner.class)
public class WebPageTest {
    /**
     * Set at the start of the test; open() and every check use this one activity.
     */
    private SupportActivity a;

    private WebView open(String json) {
        a.openWebPage(json);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Assumes the WebView is the only or first child of the dialog's content view.
        return (WebView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static int flags(WebView w) {
        // Masks the latest dialog window's flags down to FLAG_FULLSCREEN, so 0 means the window is
        // not fullscreen.
        return ShadowDialog.getLatestDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    @Test
    public void openWebPage() {
        ReflectionHelpers.setStaticField(WebSession.class, "current", null); // a page left by another test's activity
        a = Robolectric.buildActivity(SupportActivity.class).setup().get();
        WebView w = open("{\"url\":\"https://page.example/a\",\"isdialog\":true,\"width\":500,\"height\":700}");
        assertEquals("https://page.example/a", shadowOf(w).getLastLoadedUrl());
        // The width from the JSON ends up as the dialog window's layout width.
        assertEquals(500, ShadowDialog.getLatestDialog().getWindow().getAttributes().width);
        assertEquals(0, flags(w));
        assertEquals(1, Unity.callbacks().stream().filter("webmessage|opened"::equals).count());

        w = open("{\"url\":\"https://page.example/b\",\"isdialog\":true,\"fullscreen\":true}");
        assertNotEquals(0, flags(w));
        // Each pair is the JSON orientation value and the requested orientation the activity
        // should then have; these pages are opened without isdialog.
        int[][] orientations = {{1, 1}, {2, 6}, {3, 4}};
        for (int[] o : orientations) {
            open("{\"url\":\"https://page.example/c\",\"orientation\":" + o[0] + "}");
            assertEquals(o[1], a.getRequestedOrientation());
        }
        // One from the first page, one from the fullscreen page and three from the orientation
        // loop make 5.
        assertEquals(5, Unity.callbacks().stream().filter("webmessage|opened"::equals).count());

        w = open("{\"url\":\"https://page.example/d\",\"isdialog\":true}");
        assertEquals(-1, a.getRequestedOrientation()); // the replaced page put the orientation back
        // A load error makes the client load the bundled failure page in the same WebView.
        shadowOf(w).getWebViewClient().onReceivedError(w, -2, "fail", "https://page.example/d");
        assertEquals("file:///android_asset/yc_usecenter_webpage_laod_failed.html", shadowOf(w).getLastLoadedUrl());
        // Only a sendmessage link on the SDK's own host is handled and passes its msg to Unity as
        // "webmessage|<msg>"; the same path on another host does not reach Unity.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "ycsdk://yc.mobilesdk.shumeng/sendmessage?msg=hi"));
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "ycsdk://other.domain/sendmessage?msg=no");
        assertTrue(Unity.callbacks().contains("webmessage|hi"));
        assertFalse(Unity.callbacks().contains("webmessage|no"));

        YCWebViewConnector.cleanCache(a);
        assertTrue(shadowOf(w).wasClearCacheCalled());
        // The total of closed messages is taken first, so the check below counts only the close
        // caused by closeWebPage.
        int closedBefore = (int) Unity.callbacks().stream().filter("webmessage|closed"::equals).count();
        YCWebViewConnector.closeWebPage();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(closedBefore + 1, Unity.callbacks().stream().filter("webmessage|closed"::equals).count());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Closing clears WebSession's current session as well as hiding the dialog.
        assertNull(WebSession.currentWebSession());
    }
}
