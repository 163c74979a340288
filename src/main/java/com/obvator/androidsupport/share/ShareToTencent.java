/*
 * Wraps the Tencent QQ SDK behind static methods that share web links, local images and audio to
 * QQ and report the outcome. registerAppID must run first, because it builds the shared Tencent
 * instance and the single callback object that every share call passes to shareToQQ. The host
 * activity has to forward its results through handleActivityResult. The SDK can then call the
 * IUiListener methods of that object, which turn the result into a success flag for the one
 * registered ShareResponseListener.
 */
package com.obvator.androidsupport.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class ShareToTencent implements IUiListener{
	 /**
	  * Shared by all static calls and null until registerAppID runs, so a share made before
	  * registration throws NullPointerException.
	  */
	 private static Tencent 		   _tencent;
	 private static ShareToTencent 	   _eventHandle;
	 /**
	  * Only the last listener set is kept; while it is null, results are dropped.
	  */
	 private static ShareResponseListener   _listener;
	 
					 
	 public static void registerAppID(Context context,String appid)
	 {		 
			 //get tencent
			 _eventHandle = new ShareToTencent();
			 _tencent = Tencent.createInstance(appid, context);					
	 }
			 	 
	 public  static void handleActivityResult(int requestCode, int resultCode, Intent intent)
	 {
		 // Results that arrive before registration are ignored.
		 if( _tencent == null )
		 {
			 return;
		 }
		 
		 //QQ分享的请求码
		 if(requestCode == 10103)
		 {	        	           
	         // Hands the result to the SDK, which then calls one of the IUiListener methods below
	         // on _eventHandle.
	         Tencent.onActivityResultData(requestCode, resultCode, intent, _eventHandle);  

		 } 			 
	 }
	        
	 public static void setResponseListener(ShareResponseListener listener)
	 {
		 _listener = listener;		 
	 }
	 	 	 	 	
	 //分享你的链接到QQ
	 public static void shareWeblinkToQQ(Activity currentActivity,String targetUrl,String title,String summary,String imageUrl)
	 {
		 ///可以分享多张图片，但是暂时只分享一张
		  final Bundle params = new Bundle();
          params.putInt("req_type", 1);
          params.putString("imageUrl", imageUrl);
          params.putString("title", title);
          params.putString("summary", summary);
          params.putString("targetUrl", targetUrl);          	     
         
          // The Bundle keys are the ones the Tencent SDK reads, and req_type selects the kind of
          // share.
          _tencent.shareToQQ(currentActivity, params, _eventHandle);  
	 }
	 
    //分享你的图片到QQ
    public static void shareImageToQQ(Activity currentActivity,String title,String summary,String imageUrl)
	{
		///可以分享多张图片，但是暂时只分享一张
		  final Bundle params = new Bundle();
        params.putString("imageLocalUrl", imageUrl);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putInt("req_type", 5);
         
        
        _tencent.shareToQQ(currentActivity, params, _eventHandle);
	}
	
    //分享你的音频到QQ
    public static void shareAudioToQQ(Activity currentActivity,
    					String targetUrl,String title,
    					String summary,
    					String imageUrl ,
    					String audioUrl)
    {
         final Bundle params = new Bundle();
         params.putInt("req_type", 2);
         //这条分享消息被好友点击后的跳转URL。
         params.putString("targetUrl", targetUrl);
         //分享的标题。
         params.putString("title", title);
         //分享的消息摘要
         params.putString("summary", summary);
         //分享图片的URL或者本地路径
         params.putString("imageUrl", imageUrl);
         //分享音乐的url
         params.putString("audio_url", audioUrl);
        
         _tencent.shareToQQ(currentActivity, params, _eventHandle);

    	
    }
	
		
	@Override
	public void onComplete(Object unk) {
		if( _listener != null )
		{
			_listener.shareResponse(true, null); 
			
		}		
	}

	@Override
	public void onError(UiError error) {
		if( _listener != null )
		{
			// Error, cancel and warning all report failure with a null exception, so the listener
			// cannot tell them apart.
			_listener.shareResponse(false, null); 
		}		
	}

	@Override
	public void onCancel() {
		if( _listener != null )
		{
			_listener.shareResponse(false, null); 
		}		
	}

		
	@Override
	public void onWarning(int resultCode) {
		if( _listener != null )
		{
			_listener.shareResponse(false, null); 
		}		
	}
}
