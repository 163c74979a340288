/*
 * Robolectric tests of the launch path. SplashActivity finishes at once and routes to
 * FirstDialogActivity until a "Showed" key exists in the "SP_bb" preferences, and to
 * SupportActivity afterwards; it also stores the launch URI under "pullupInfo". On the consent
 * screen, accepting, or declining and then pressing back, writes that key and opens
 * SupportActivity. Started activities are read from the shadow application's queue in launch
 * order, so each next() consumes one entry. The link test opens each policy page in a
 * DialogWebFragment, closes it, and checks that an open page survives recreation.
 */
package com.obvator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvator.androidsupport.SplashActivity;
import com.obvator.androidsupport.SupportActivity;
import com.obvator.androidsupport.permissionStatement.FirstDialogActivity;
import com.obvator.t11.bilibili.R;
import com.obvator.testsupport.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Launch routing and first-run consent. */
@RunWith(AppTestRunner.class)
public class LaunchTest {
    /**
     * One Application shared by all helpers: its shadow records every started activity, and its
     * preferences hold the consent flag and the launch data.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops the oldest started activity from the shadow queue and returns its class name; if
     * nothing was started, getComponent() is called on null and the test fails with an exception.
     */
    private String next() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Only whether the key is present counts, not its boolean value.
     */
    private boolean showed() {
        return app.getSharedPreferences("SP_bb", 0).contains("Showed");
    }

    @Test
    public void splashRoutesByShowedAndStoresLaunchData() {
        // With no "Showed" key and no launch data, the splash finishes in its own setup and starts
        // the consent screen; "pullupInfo" then holds the text "null", not an empty string.
        assertTrue(Robolectric.buildActivity(SplashActivity.class).setup().get().isFinishing());
        assertEquals(FirstDialogActivity.class.getName(), next());
        assertEquals("null", app.getSharedPreferences("SP", 0).getString("pullupInfo", ""));

        // commit() writes synchronously, so the splash built on the next lines already sees the
        // flag.
        app.getSharedPreferences("SP_bb", 0).edit().putBoolean("Showed", true).commit();
        // The URI is stored verbatim, and with the flag set the splash goes straight to
        // SupportActivity.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("t11://open?room=7"));
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        assertEquals(SupportActivity.class.getName(), next());
        assertEquals("t11://open?room=7", app.getSharedPreferences("SP", 0).getString("pullupInfo", ""));
    }

    @Test
    public void acceptSavesShowedAndOpensGame() {
        // setup() runs create, start and resume, so the buttons are inflated before they are
        // clicked.
        FirstDialogActivity a = Robolectric.buildActivity(FirstDialogActivity.class).setup().get();
        assertFalse(showed());
        a.findViewById(R.id.btn_access).performClick();
        assertTrue(showed());
        assertEquals(SupportActivity.class.getName(), next());
        assertTrue(a.isFinishing());
    }

    @Test
    public void declineSwapsPanelsThenBackSavesShowedAndOpensGame() {
        FirstDialogActivity a = Robolectric.buildActivity(FirstDialogActivity.class).setup().get();
        // Declining hides the first panel (scroll, layout) and shows the second (scroll1, layout1)
        // without saving the flag or launching anything.
        a.findViewById(R.id.btn_close).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.scroll).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.scroll1).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout1).getVisibility());
        assertFalse(showed());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Back on the second panel behaves like accept: it saves the flag, then starts
        // SupportActivity.
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(showed());
        assertEquals(SupportActivity.class.getName(), next());
    }

    @Test
    public void consentTextsLinkToChannelPages() throws Exception {
        // The controller is kept so the same activity can be recreated later.
        ActivityController<FirstDialogActivity> c = Robolectric.buildActivity(FirstDialogActivity.class).setup();
        FirstDialogActivity a = c.get();
        String[] pages = {"agreement", "privacy", "sdk_description_permissions"};
        // The offsets are character positions of each title. The first title is 10 characters
        // long, so it spans 50 to 60, and one separator character sits before the second title at
        // 61. The second is 17 long, ending at 78, so the third starts at 79. The second text uses
        // the same spacing from 31.
        checkLinks(a, R.id.text_web, new int[]{50, 61, 79}, pages);
        checkLinks(a, R.id.text_web_1, new int[]{31, 42, 60}, pages);

        // a page still open when the system recreates the screen (a rotation) comes back the same
        TextView tv = a.findViewById(R.id.text_web);
        ((Spanned) tv.getText()).getSpans(0, tv.length(), ClickableSpan.class)[1].onClick(tv);
        // The fragment transaction is posted to the main looper, so it must run before recreation
        // or there would be nothing to restore.
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys and rebuilds the activity; the fragment manager restores the page
        // fragment under its empty tag.
        a = c.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = a.getSupportFragmentManager().findFragmentByTag("").getView().findViewById(R.id.web);
        assertEquals("http://pss.example/privacy?ch=bilibili", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * For each of the three spans, checks its offset and text. Clicking it must add a
     * DialogWebFragment, tagged "", whose WebView loads the page for that title with the channel
     * query. Closing it must then remove the fragment. The looper is idled after each click
     * because both transactions are posted.
     */
    private void checkLinks(FirstDialogActivity a, int id, int[] starts, String[] pages) throws Exception {
        TextView tv = a.findViewById(id);
        Spanned text = (Spanned) tv.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(3, links.length);
        String[] titles = {"《用户服务协议条款》", "《隐私政策与个人信息收集使用规则》", "《第三方SDK共享信息清单》"};
        for (int i = 0; i < 3; i++) {
            ClickableSpan link = links[i];
            assertEquals(starts[i], text.getSpanStart(link));
            assertEquals(titles[i], text.subSequence(starts[i], text.getSpanEnd(link)).toString());
            link.onClick(tv);
            shadowOf(Looper.getMainLooper()).idle();
            // The empty tag is the only way the test finds the page fragment, so every page must
            // be added under it.
            android.support.v4.app.Fragment f = a.getSupportFragmentManager().findFragmentByTag("");
            assertEquals("DialogWebFragment", f.getClass().getSimpleName());
            WebView web = f.getView().findViewById(R.id.web);
            assertEquals("http://pss.example/" + pages[i] + "?ch=bilibili", shadowOf(web).getLastLoadedUrl());
            // Closing is required before the next pass; otherwise findFragmentByTag("") could
            // return the previous page.
            f.getView().findViewById(R.id.img_close).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(a.getSupportFragmentManager().findFragmentByTag(""));
        }
    }
}
