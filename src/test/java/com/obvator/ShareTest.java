/*
 * Tests SupportActivity's share calls for each target, using a small PNG written into the cache.
 * WeChat requests become intents to WeChat's entry activity, carrying a scene, 0 for WECHAT and 1
 * for WECHAT_TL. QQ (TENCENT) and WEIBO requests become ACTION_SEND intents with their own request
 * codes, and their results come back as Unity messages. PHOTO_LIB saves through MediaStore. Saving
 * after a permission result uses YCShareConnector's static path queue. Replies from WeChat are fed
 * to WXEntryActivity, and ShareToWeChat's private image-fit method is checked directly.
 */
package com.obvator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.obvator.androidsupport.SupportActivity;
import com.obvator.androidsupport.share.ShareToWeChat;
import com.obvator.androidsupport.share.YCShareConnector;
import com.obvator.t11.bilibili.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.obvator.testsupport.AppTestRunner;
import com.obvator.testsupport.Unity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The share calls of SupportActivity for every target, the save-photo permission flow, the WeChat image fit; WeChat answers through WXEntryActivity. */
@RunWith(AppTestRunner.class)
public class ShareTest {
    private SupportActivity a;
    private String img;

    /**
     * Writes a 64 by 48 PNG for use as both image and preview. It then drains the activity's
     * for-result queue, so each test sees only the intents it starts.
     */
    @Before
    public void setUp() throws Exception {
        a = Robolectric.buildActivity(SupportActivity.class).setup().get();
        File f = new File(a.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        img = f.getPath();
        while (shadowOf(a).getNextStartedActivityForResult() != null) ;
    }

    /**
     * Builds share JSON with fixed TARGET, TITLE "t", DESCRIPTION "d" and preview path, then
     * appends key/value pairs. For example, json("WEIBO", "IMG_PATH", p) adds ,"IMG_PATH":"p".
     * Values are not escaped, so they must not contain quotes.
     */
    private String json(String target, String... kv) {
        StringBuilder s = new StringBuilder("{\"TARGET\":\"" + target + "\",\"TITLE\":\"t\",\"DESCRIPTION\":\"d\",\"PERVIEW_IMG_PATH\":\"" + img + "\"");
        for (int i = 0; i < kv.length; i += 2) s.append(",\"").append(kv[i]).append("\":\"").append(kv[i + 1]).append('"');
        return s.append('}').toString();
    }

    private long count(String msg) {
        return Unity.callbacks().stream().filter(msg::equals).count();
    }

    /** the send intent the last share started, answered with the given result */
    private IntentForResult answer(int requestCode, int resultCode, Intent data) {
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, r.intent.getAction());
        assertEquals(requestCode, r.requestCode);
        if (data != null) shadowOf(a).receiveResult(r.intent, resultCode, data);
        return r;
    }

    /** the real WeChat SDK hands each request to WeChat's entry activity (not installed here): its scene */
    private int weChat() {
        // Each WeChat request must target the "com.tencent.mm" package and carry the title "t";
        // the scene extra defaults to -1 when it is missing.
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mm", i.getComponent().getPackageName());
        assertEquals("t", i.getStringExtra("_wxobject_title"));
        return i.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1);
    }

    private int saved() {
        // Counts content-resolver inserts, one per photo saved to the gallery.
        return shadowOf(a.getContentResolver()).getInsertStatements().size();
    }

    @Test
    public void share() {
        // Here only WECHAT fails the share condition; the other targets pass.
        assertFalse(a.shareCheckCondition("WECHAT"));
        assertTrue(a.shareCheckCondition("TENCENT") && a.shareCheckCondition("WEIBO") && a.shareCheckCondition("PHOTO_LIB"));
        assertTrue(a.shareSetup("{}"));
        a.shareShowAlert("Title", "Message");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Title", shadowOf(alert).getTitle().toString());
        assertEquals("Message", shadowOf(alert).getMessage().toString());

        assertTrue(a.shareSendPhoto(json("WECHAT", "IMG_PATH", img)));
        assertEquals(0, weChat());
        assertTrue(a.shareSendPhoto(json("WECHAT_TL", "IMG_PATH", img)));
        assertEquals(1, weChat());

        assertTrue(a.shareSendPhoto(json("TENCENT", "IMG_PATH", img)));
        // QQ uses request code 10103 and passes the image path as imageLocalUrl; an OK result
        // answers TENCENT with status 1.
        assertEquals(img, answer(10103, Activity.RESULT_OK, new Intent()).intent.getStringExtra("imageLocalUrl"));
        assertEquals(1, count("PhotoSdkBackMsg|1;TENCENT"));

        assertTrue(a.shareSendPhoto(json("WEIBO", "IMG_PATH", img)));
        // WEIBO uses 10001; weibo_share_result 0 with RESULT_OK counts as success, and 1 with
        // RESULT_CANCELED as failure.
        answer(10001, Activity.RESULT_OK, new Intent().putExtra("weibo_share_result", 0));
        assertEquals(1, count("PhotoSdkBackMsg|1;WEIBO"));
        assertTrue(a.shareSendPhoto(json("WEIBO", "IMG_PATH", img)));
        answer(10001, Activity.RESULT_CANCELED, new Intent().putExtra("weibo_share_result", 1));
        assertEquals(1, count("PhotoSdkBackMsg|0;WEIBO"));

        assertTrue(a.shareSendPhoto(json("PHOTO_LIB", "IMG_PATH", img)));
        // The photo is inserted into the external images collection, and success is reported at
        // once.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(a.getContentResolver()).getInsertStatements().get(0).getUri());
        assertEquals(1, count("PhotoSdkBackMsg|1;PHOTO_LIB"));
    }

    @Test
    public void shareLinksAndErrors() {
        // Each link kind goes through every target: LINK_URL with shareSendWebpage, VIDEO_URL with
        // shareSendVideo and MUSIC_URL with shareSendMusic. For QQ and WEIBO, the sent text must
        // contain the URL.
        String[][] links = {{"LINK_URL", "https://link.example/w"}, {"VIDEO_URL", "https://link.example/v"}, {"MUSIC_URL", "https://link.example/m"}};
        for (String[] l : links) {
            boolean page = l[0].equals("LINK_URL"), video = l[0].equals("VIDEO_URL");
            for (String target : new String[]{"WECHAT", "WECHAT_TL", "TENCENT", "WEIBO"}) {
                String j = json(target, l[0], l[1]);
                boolean sent = page ? a.shareSendWebpage(j) : video ? a.shareSendVideo(j) : a.shareSendMusic(j);
                assertTrue(target + " " + l[0], sent);
                if (target.startsWith("WECHAT")) {
                    assertEquals(target.equals("WECHAT") ? 0 : 1, weChat());
                    continue;
                }
                Intent i = answer(target.equals("TENCENT") ? 10103 : 10001, 0, null).intent;
                assertTrue(target + " " + l[0] + ": " + i.getStringExtra(Intent.EXTRA_TEXT), i.getStringExtra(Intent.EXTRA_TEXT).contains(l[1]));
            }
        }

        assertTrue(a.shareSendWebpage(json("TENCENT")));                      // QQ refuses a link without its url
        assertEquals(1, count("PhotoSdkBackMsg|0;TENCENT"));
        // A photo share holding only TARGET returns false and starts nothing.
        assertFalse(a.shareSendPhoto("{\"TARGET\":\"TENCENT\"}"));            // QQ photo needs its keys
        // A missing image file returns false, saves nothing and reports no success.
        assertFalse(a.shareSendPhoto(json("PHOTO_LIB", "IMG_PATH", img + ".gone")));
        assertEquals(0, saved());
        assertEquals(0, count("PhotoSdkBackMsg|1;PHOTO_LIB"));
        // An unknown target, or music sent to PHOTO_LIB, returns false.
        assertFalse(a.shareSendPhoto(json("OTHER", "IMG_PATH", img)) || a.shareSendMusic(json("PHOTO_LIB")));
        assertFalse(a.shareSendPhoto("{bad") || a.shareSendWebpage("{bad") || a.shareSendVideo("[]") || a.shareSendMusic("x"));
        // None of the failed calls started an activity.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void savePhotoAfterPermission() {
        // The connector's static queue of paths waiting for permission; clearing it keeps earlier
        // tests from leaking into this one.
        List<String> queue = ReflectionHelpers.getStaticField(YCShareConnector.class, "imgPathList");
        queue.clear();
        String[] perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        queue.add(img);
        // A grant for this code saves every queued path, answers PHOTO_LIB with status 1 and
        // empties the queue.
        a.onRequestPermissionsResult(0x7fffffed, perm, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, saved());
        assertEquals(1, count("PhotoSdkBackMsg|1;PHOTO_LIB"));
        assertTrue(queue.isEmpty());
        queue.add(img);
        // A denial reports status 0 and also empties the queue.
        a.onRequestPermissionsResult(0x7fffffed, perm, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, count("PhotoSdkBackMsg|0;PHOTO_LIB"));
        assertTrue(queue.isEmpty());
        a.onRequestPermissionsResult(0x7fffffed, perm, new int[]{PackageManager.PERMISSION_GRANTED}); // the denied path stays unsaved
        assertEquals(1, saved());
        assertEquals(2, count("PhotoSdkBackMsg|0;PHOTO_LIB"));
    }

    /** an answer as WeChat sends it: the response's bundle with the message extras the SDK checks */
    private static Intent weChatAnswer(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp", wx = "com.tencent.mm";
        int version = 0x26060800;
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        b.putString("_mmessage_content", content);
        b.putInt("_mmessage_sdkVersion", version);
        b.putString("_mmessage_appPackage", wx);
        b.putByteArray("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, version, wx));
        return new Intent().setClassName("com.obvator.t11.bilibili", WXEntryActivity.class.getName()).putExtras(b);
    }

    @Test
    public void weChatResult() {
        ActivityController<WXEntryActivity> c = Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(0)).setup();
        // errCode 0 answers WECHAT with status 1, and the entry activity finishes either way.
        assertEquals(1, count("PhotoSdkBackMsg|1;WECHAT"));
        assertTrue(c.get().isFinishing());
        // errCode -2 answers with status 0.
        c = Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(-2)).setup();
        assertEquals(1, count("PhotoSdkBackMsg|0;WECHAT"));
        assertTrue(c.get().isFinishing());
        // A reply delivered through onNewIntent to the existing activity is handled the same way.
        c.newIntent(weChatAnswer(0));
        assertEquals(2, count("PhotoSdkBackMsg|1;WECHAT"));
        Intent forged = weChatAnswer(0);
        // With the checksum extra replaced, the reply is ignored and no further success is
        // reported.
        forged.putExtra("_mmessage_checksum", new byte[32]);
        Robolectric.buildActivity(WXEntryActivity.class, forged).setup();
        assertEquals(2, count("PhotoSdkBackMsg|1;WECHAT"));
    }

    /**
     * Calls the private static containScaleSize(width, height, maxWidth, maxHeight, keepRatio) by
     * reflection and returns the result as "WxH".
     */
    private static String fit(int w, int h, int mw, int mh, boolean ratio) {
        int[] r = ReflectionHelpers.callStaticMethod(ShareToWeChat.class, "containScaleSize", ClassParameter.from(int.class, w),
                ClassParameter.from(int.class, h), ClassParameter.from(int.class, mw), ClassParameter.from(int.class, mh),
                ClassParameter.from(boolean.class, ratio));
        return r[0] + "x" + r[1];
    }

    @Test
    public void containScaleSize() {
        // Keeping the ratio, 1024x768 in a 512 box scales by 0.5 to 512x384. For 1000x300 the
        // factor is 0.512, so 300 becomes 153.6 and is cut to 153.
        assertEquals("512x384", fit(1024, 768, 512, 512, true));
        assertEquals("384x512", fit(768, 1024, 512, 512, true));
        assertEquals("512x153", fit(1000, 300, 512, 512, true));
        assertEquals("153x512", fit(300, 1000, 512, 512, true));
        // Without the ratio each side is capped on its own: 1024 and 768 both become 512, while
        // 300 stays.
        assertEquals("512x512", fit(1024, 768, 512, 512, false));
        assertEquals("512x300", fit(1000, 300, 512, 512, false));
        // A max width of 0 leaves width unbounded. Height 768 is fitted to 512 by a factor of 2/3,
        // so 1024 becomes 682.
        assertEquals("682x512", fit(1024, 768, 0, 512, true));
        // Images already inside the box keep their size, so nothing is enlarged.
        assertEquals("100x50", fit(100, 50, 512, 512, true));
        // A zero or negative side is returned unchanged, together with the other side.
        assertEquals("0x768", fit(0, 768, 512, 512, true));
        assertEquals("1024x-1", fit(1024, -1, 512, 512, true));
    }
}
