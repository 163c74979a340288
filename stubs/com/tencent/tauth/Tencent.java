// Stand-in for the QQ open SDK: shareToQQ checks the params its req_type needs and starts a send intent (request code 10103).
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONObject;

public class Tencent {
    private static final int REQUEST_SHARE = 10103;
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** req_type 1 (link) needs title, targetUrl; 5 (image) an existing file at imageLocalUrl; 2 (audio) title, targetUrl, audio_url */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        int type = params.getInt("req_type", 1);
        String[] required;
        if (type == 1) {
            required = new String[]{"title", "targetUrl"};
        } else if (type == 5) {
            required = new String[]{"imageLocalUrl"};
        } else if (type == 2) {
            required = new String[]{"title", "targetUrl", "audio_url"};
        } else {
            listener.onError(new UiError(-5, "unsupported req_type", String.valueOf(type)));
            return;
        }
        for (String key : required) {
            if (TextUtils.isEmpty(params.getString(key))) {
                listener.onError(new UiError(-6, "missing param", key));
                return;
            }
        }
        if (type == 5 && !new File(params.getString("imageLocalUrl")).isFile()) {
            listener.onError(new UiError(-6, "image not found", params.getString("imageLocalUrl")));
            return;
        }
        // A generic send intent that any app may answer is started here, while the QQ SDK hands
        // the share to QQ itself.
        Intent intent = new Intent(Intent.ACTION_SEND).setType(type == 5 ? "image/*" : "text/plain");
        intent.putExtras(params);
        intent.putExtra("appid", appId);
        intent.putExtra(Intent.EXTRA_TEXT, type == 5 ? params.getString("title") : params.getString("title") + " " + params.getString("targetUrl"));
        try {
            activity.startActivityForResult(intent, REQUEST_SHARE);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-4, "no app to share with", e.getMessage()));
        }
    }

    /** RESULT_OK completes with the result data (or an empty JSON object when there is none); any other result cancels */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data != null ? data : new JSONObject());
        } else {
            listener.onCancel();
        }
        return true;
    }
}
