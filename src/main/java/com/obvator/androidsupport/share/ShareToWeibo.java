/*
 * Shares text, images and web links to Weibo through the Weibo SDK and forwards the share result
 * to one ShareResponseListener. registerAppID must come first, because it stores the activity used
 * by every share call, creates the shared IWBAPI and registers the app with the client. The host
 * activity forwards its results to handleActivityResult, which lets the SDK call the
 * WbShareCallback methods of the single handler instance.
 */
package com.obvator.androidsupport.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 微博分享接口,处理分享的回调结果
 */		
public class ShareToWeibo implements WbShareCallback{
	private static String TAG = "ShareToWeibo";         
    
	private static IWBAPI mWBAPI;		//微博API
	
	/**
	 * Every shareMessage call uses this activity from registration, even when sharing starts from
	 * another activity.
	 */
	private static Activity act;
	
	private static ShareToWeibo _eventHandler;	
	private static ShareResponseListener _listener;
	
	public static void registerAppID(Context context, Activity activity, String appID){
		_eventHandler = new ShareToWeibo();
		act = activity;
		
		
		// 创建微博 SDK 接口实例		
        mWBAPI = WBAPIFactory.createWBAPI(act);
        
        // 将应用信息注册到微博客户端
        mWBAPI.registerApp(act, new AuthInfo(act, appID, "https://share-redirect.example", "direct_messages_write"),
        		   new SdkListener() {
        		        @Override
        		        public void onInitSuccess() {
        		        	Log.i(TAG, "init success");
        		        }
        		        
        		        @Override
        		        public void onInitFailure(Exception e) {
        		        	Log.i(TAG, "init fail");
        		        }
        		    });
        	// Logged as soon as registerApp returns; the actual init result is reported only
        	// through the SdkListener above.
        	Log.i(TAG,"registerAppID success");
        
	}
	
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// A null API means registerAppID never ran, and in that case the result is only
			// logged.
			if (mWBAPI != null) {
				mWBAPI.doResultIntent(data, _eventHandler);
			}
			
			Log.i(TAG, "handleActivityResult: requestCode:" + requestCode + ",resultCode:" + resultCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void setResponseListener(ShareResponseListener listener){
		_listener = listener;
	}
	
	
	public static void shareText(String text){
     WeiboMultiMessage message = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = text;
        message.textObject = textObject;
		
		// Throws NullPointerException if registerAppID has not run, because mWBAPI is used without
		// a check.
		ShareToWeibo.mWBAPI.shareMessage(act, message, false);
		Log.i(TAG, "enter shareText");
	}
	
	public static void shareImage(String title, String summary, Bitmap image, Bitmap thumbImage){
      WeiboMultiMessage message = new WeiboMultiMessage();
		
		ImageObject imageObject = new ImageObject();
		imageObject.title = title;
		imageObject.description = summary;
		imageObject.setImageData(image);
		message.imageObject = imageObject;

		ShareToWeibo.mWBAPI.shareMessage(act, message, false);
		Log.i(TAG, "enter shareImage");
	}
	
	public static void shareLink(String title, String summary, String url, Bitmap thumbImage){
      WeiboMultiMessage message = new WeiboMultiMessage();
		
		WebpageObject webpageObject = new WebpageObject();
		// Each shared page gets a new random identify value.
		webpageObject.identify = UUID.randomUUID().toString();
		webpageObject.title = title;
		webpageObject.description = summary;
		
		ByteArrayOutputStream baos = null;
		try {
         baos = new ByteArrayOutputStream();
         // The thumbnail is JPEG-compressed at quality 85. If compression throws, thumbData stays
         // unset and the link is still shared.
         thumbImage.compress(Bitmap.CompressFormat.JPEG, 85, baos);
         webpageObject.thumbData = baos.toByteArray();
     } catch (Exception e) {
         e.printStackTrace();
     }finally {
	       try {
	       	if (baos != null) {
	              	baos.close();
	              }
	       } catch (IOException e) {
	           e.printStackTrace();
	       }
       }
		webpageObject.actionUrl = url;
		message.mediaObject = webpageObject;
		
		ShareToWeibo.mWBAPI.shareMessage(act, message, false);
		Log.i(TAG, "enter shareLink");
	}
	
	
	@Override
	public void onComplete() {
		if (_listener != null){
			_listener.shareResponse(true, null);
		}
		Log.i(TAG,"share success");
	}
	
	@Override
	public void onError(UiError uiError) {
		if (_listener != null){
			// Error and cancel both report false with a null exception, so the listener cannot
			// tell them apart.
			_listener.shareResponse(false, null);
		}
		Log.i(TAG,"share fail");
	}
	
	@Override
	public void onCancel() {
		if (_listener != null){
			_listener.shareResponse(false, null);
		}
		Log.i(TAG,"share cancel");
	}

}
