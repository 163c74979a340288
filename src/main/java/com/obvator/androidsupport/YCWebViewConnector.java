/*
 * Opens a web page in a WebSession, using options parsed from a JSON string. Each option chooses a
 * dialog, a full-screen dialog or a page with a set orientation. Open, close and page-sent
 * messages reach Unity as "webmessage|..." strings sent to GameWorld.CallluaCallBack. The other
 * two methods close the current session and clear the web cache.
 */
package com.obvator.androidsupport;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;
import com.obvator.mobilesdk.sdk.webview.WebCommandSender;
import com.obvator.mobilesdk.sdk.webview.WebSession;

import java.util.Dictionary;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class YCWebViewConnector {

    /**
     * 打开一个新的WebView，其包含一个WebView，开发者可以通过该WebView来进行web
     * sdk的相应操作.
     *
     * @param jsonString 网页路径.格式如: { "url":"https://www.baidu.com",
     *                   "isdialog":false, "fullscreen":false, "orientation":1, "width":500,
     *                   "height":700, }
     */
    public static void openWebPage(final Activity activity, String jsonString) {
        try {
            // Top-level JSON that is not an object makes this cast throw ClassCastException, which
            // the JSONException catch does not handle.
            JSONObject jsonObject = (JSONObject) new JSONTokener(jsonString).nextValue();
            // "url" is required. Without it a JSONException ends the method silently: no page
            // opens and no "opened" message is sent.
            String urlPath = jsonObject.getString("url");
            // Missing booleans read as false and missing sizes as 0; orientation defaults to 1.
            boolean isDialog = jsonObject.optBoolean("isdialog");
            boolean fullScreen = jsonObject.optBoolean("fullscreen");
            int screenOrientation = jsonObject.optInt("orientation", 1);
            boolean enableBackKey = jsonObject.optBoolean("enablebackkey");
            int width = jsonObject.optInt("width");
            int height = jsonObject.optInt("height");
            Uri uri = Uri.parse(urlPath);
            WebSession mWebSession = new WebSession();
            mWebSession.setWebSessionListener(new WebSession.IWebSessionListener() {
                @Override
                public void onWebPlageLoadFailed(WebCommandSender webcommandsender, int errCode, String description, String url) {
                    // A failed load sends the session to a bundled asset page instead.
                    webcommandsender.redirectUri(Uri.parse("file:///android_asset/yc_usecenter_webpage_laod_failed.html"));

                }

                @Override
                public void onWebSessionClosed() {
                    UnityPlayer.UnitySendMessage("GameWorld", "CallluaCallBack", "webmessage|closed");
                }
            });
            // Forwards the "msg" argument of "sendmessage" commands in this domain. For example,
            // msg "hi" sends "webmessage|hi", and a missing msg sends "webmessage|null".
            mWebSession.regisetCommandListener("yc.mobilesdk.shumeng", "sendmessage", new WebSession.IWebCommandListener() {
                @Override
                public void handleCommand(WebCommandSender webCommandSender, String commandDomain, String command, Dictionary<String, String> args) {
                    if (args!=null) {
                        UnityPlayer.UnitySendMessage("GameWorld", "CallluaCallBack", "webmessage|" + args.get("msg"));
                    }
                }
            });
            // Orientation applies only outside dialog mode, and width and height only to the
            // non-full-screen dialog.
            if (isDialog) {
                if (fullScreen) {
                    mWebSession.showFullScreenDialog(activity, uri, enableBackKey);
                } else {
                    mWebSession.showDialog(activity, width, height, uri, enableBackKey);
                }
            } else {
                // Orientation 2 maps to sensor landscape and 3 to sensor. Every other value maps to
                // portrait.
                switch (screenOrientation) {
                    case 2:
                        mWebSession.show(activity, uri, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        break;
                    case 3:
                        mWebSession.show(activity, uri, ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        break;
                    case 1:
                    default:
                        mWebSession.show(activity, uri, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


                        break;
                }
            }
            // Sent right after any show call, whatever mode was chosen.
            UnityPlayer.UnitySendMessage("GameWorld", "CallluaCallBack", "webmessage|opened");
        } catch (JSONException e) {
        }
    }


    /**
     * 关闭WebView
     */
    public static void closeWebPage() {
        // Does nothing when no session is open.
        if (WebSession.currentWebSession() != null) {
            WebSession.currentWebSession().forceCloseSession();
        }
    }

    /**
     * 清理网页缓存
     *
     * @param context 上下文
     */
    public static void cleanCache(Context context) {
        // The cache is cleared whether or not a session is open.
        WebSession.cleanWebCache(context);
    }
}
