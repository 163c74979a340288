/*
 * Receives WeChat's result intents, whether the activity is created fresh or reused, and passes
 * them to ShareToWeChat with itself as the handler. onResp turns the response into success or
 * failure for the registered share listener and then closes the activity.
 */
package com.obvator.t11.bilibili.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obvator.androidsupport.share.ShareResponseListener;
import com.obvator.androidsupport.share.ShareToWeChat;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调入口: hands WeChat's answers to ShareToWeChat.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareToWeChat.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest WeChat intent.
        setIntent(intent);
        ShareToWeChat.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("WXEntryActivity", "onResp errCode=" + resp.errCode);
        ShareResponseListener listener = ShareToWeChat.getShareResponseListener();
        if (listener != null)
            listener.shareResponse(resp.errCode == BaseResp.ErrCode.ERR_OK, null);
        // finish runs even when no listener is registered, so the activity never stays open after
        // a response.
        finish();
    }
}
