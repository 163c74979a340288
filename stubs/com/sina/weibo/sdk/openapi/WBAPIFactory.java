// Stand-in for the Weibo SDK: makes the API object (registration by app key, share intents, reading share results).
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

public class WBAPIFactory {
    public static IWBAPI createWBAPI(Activity activity) {
        return new WBAPI();
    }

    private static class WBAPI implements IWBAPI {
        private String appKey;
        private WeiboMultiMessage lastMessage;

        @Override
        public void registerApp(Context context, AuthInfo authInfo, SdkListener listener) {
            if (TextUtils.isEmpty(authInfo.getAppKey())) {
                listener.onInitFailure(new IllegalArgumentException("empty app key"));
                return;
            }
            appKey = authInfo.getAppKey();
            listener.onInitSuccess();
        }

        /** keeps the message and starts a send intent with its text, request code 10001 */
        @Override
        public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
            lastMessage = message;
            StringBuilder text = new StringBuilder();
            if (message.textObject != null) {
                text.append(message.textObject.text).append(' ');
            }
            if (message.imageObject != null) {
                text.append(message.imageObject.title).append(' ').append(message.imageObject.description).append(' ');
            }
            if (message.mediaObject != null) {
                text.append(message.mediaObject.title).append(' ').append(message.mediaObject.actionUrl);
            }
            // A generic send intent that any app may answer is started here, while the Weibo SDK
            // shares through Weibo itself.
            Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, text.toString().trim()).putExtra("appkey", appKey);
            try {
                activity.startActivityForResult(intent, 10001);
            } catch (ActivityNotFoundException e) {
                Log.w("WBAPI", "no app to share with: " + e.getMessage());
            }
        }

        /** int extra "weibo_share_result": 0 complete, 1 cancel, other error (text in "weibo_share_error"); absent: ignored */
        @Override
        public void doResultIntent(Intent data, WbShareCallback callback) {
            if (data == null || !data.hasExtra("weibo_share_result")) {
                return;
            }
            int result = data.getIntExtra("weibo_share_result", -1);
            if (result == 0) {
                callback.onComplete();
            } else if (result == 1) {
                callback.onCancel();
            } else {
                callback.onError(new UiError(result, "share failed", data.getStringExtra("weibo_share_error")));
            }
        }
    }
}
