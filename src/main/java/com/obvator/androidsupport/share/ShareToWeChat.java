/*
 * Shares text, images, music, video and web pages to WeChat through static methods, sending either
 * to a single chat (session) or to the timeline. registerAppID creates and registers the shared
 * IWXAPI that every later call uses, so it must run first. Each public pair only picks the scene
 * and delegates to one private builder. That builder fills a WXMediaMessage, wraps it in a
 * SendMessageToWX.Req with a transaction string, and returns whether sendReq accepted it. Image
 * sharing first shrinks the picture and its thumbnail with containScaleSize to fit fixed bounds.
 * Intents coming back from WeChat are forwarded through handleIntent.
 */
package com.obvator.androidsupport.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class ShareToWeChat {	
	/**
	 * Null until registerAppID runs. The share methods and isAppInstall use it without a check;
	 * only handleIntent guards against null.
	 */
	private static IWXAPI _api;
	private static ShareToWeChat _eventHandle;	
	/**
	 * Stored here and handed out by getShareResponseListener; the send methods only return the
	 * result of sendReq.
	 */
	private static ShareResponseListener _listener;
	
	
	/**
	 * Returns the result of registerApp; calling it again replaces the shared API instance.
	 */
	public static boolean registerAppID(Context context,String appID) {
	    
		_eventHandle = new ShareToWeChat();
		_api = WXAPIFactory.createWXAPI(context, appID, false);
	    
	    // 将应用的appId注册到微信
	    return _api.registerApp(appID);
	}
	
	   
    //检测微信是否安装
	 public static boolean isAppInstall(Context context)
	 {		 
		  //判断是否安装了微信
		return _api.isWXAppInstalled();	        
	 }
	
	
	 //////////////////////////////////////////////////////////////////////////
	 public static boolean shareImageToSession(Bitmap image,Bitmap thumbImage
						 ,String summary,String title)
	{
		// WXSceneSession targets one chat, while the Timeline variant below passes WXSceneTimeline
		// instead.
		return shareImage(image,thumbImage,summary,title,SendMessageToWX.Req.WXSceneSession);
	}		
	public static boolean shareImageToTimeline(Bitmap image, Bitmap thumbImage
										,String summary, String title)
	{
		return shareImage(image,thumbImage,summary,title,SendMessageToWX.Req.WXSceneTimeline);
	}		
	
	/**
	 * Returns {width, height} fitted inside maxWidth x maxHeight and never scales up; a max of 0
	 * or less means that side has no limit. With ratio true, the smaller factor is applied to both
	 * sides so the aspect ratio is kept. Without it, each side is scaled on its own.
	 */
	private static int[] containScaleSize(int srcWidth,int srcHeight,
			int maxWidth,int maxHeight,
			boolean ratio)
	{		
		int[] ret = new int[2];
		ret[0] = srcWidth;
		ret[1] = srcHeight;
		
		// Non-positive sizes come back unchanged, which also keeps the divisions below from
		// dividing by zero.
		if( srcWidth <=0 ) return ret;
		if( srcHeight <=0 ) return ret;
		
        // -1 means no scaling is needed on that side. A real factor always lies strictly between 0
        // and 1, because it is only set when the source exceeds a positive limit.
        float ratioWidth = -1.0f;
        float ratioHeight = -1.0f;
        
		try
		{
			if( maxWidth > 0 )
	        {
	        	if( srcWidth > maxWidth )
	        	{
	        		ratioWidth = maxWidth / (float)srcWidth;
	        		Log.i("ShareToWeChat","ratioWidth1 " + ratioWidth );
	        	}		        		        	
	        }
	        
	        if( maxHeight > 0 )
	        {
	        	if( srcHeight > maxHeight )
	        	{
	        		ratioHeight = maxHeight / (float)srcHeight;
	        		Log.i("ShareToWeChat","ratioHeight1 " + ratioHeight );
	        	}        		
	        }
	        
	        // Example: 400x300 within 512x512 leaves both factors at -1 and returns 400x300.
	        if( ratioWidth < 0 && ratioHeight < 0 )
	        {
	        	 return ret;
	        }
	        
	        //保持宽高比时取较小的缩放比例
	        if( ratio == true )
	        {
	        	// When only one side is over its limit, its factor is copied to the other side.
	        	// For example, 1000x200 within 512x512 gives 0.512 for both sides, which yields
	        	// 512x102.
	        	if( ratioWidth < 0 )
	        	{
	        		ratioWidth = ratioHeight;
	        		Log.i("ShareToWeChat","ratioWidth2 " +   ratioHeight);
	        	}
	        	else if( ratioHeight < 0 )
	        	{
	        		ratioHeight = ratioWidth;
	        		Log.i("ShareToWeChat","ratioHeight2 " +   ratioWidth);
	        	}
	        	else if( ratioWidth < ratioHeight )
	        	{
	        		// Example: 1024x768 within 512x512 gives 0.5 and about 0.667; the smaller
	        		// value, 0.5, is used for both sides, which yields 512x384.
	        		ratioHeight = ratioWidth;
	        		Log.i("ShareToWeChat","ratioHeight3 " +   ratioWidth);
	        	}
	        	else
	        	{
	        		ratioWidth = ratioHeight;
	        		Log.i("ShareToWeChat","ratioWidth3 " +   ratioHeight);
	        	}	        		        		        	
	        }
	        
	        
	        
	        if( ratioWidth > 0 )
	        {
	        		        	
	        	// The int cast truncates, so results round down, and an extreme aspect ratio can
	        	// produce 0.
	        	ret[0] = (int)(srcWidth * ratioWidth);
	        }
	        
	        if( ratioHeight > 0 )
	        {
	        	ret[1] = (int)(srcHeight * ratioHeight);	        		        			        	
	        }	        
		}
        catch(Exception e)
        {
        	Log.i("ShareToWeChat","containScaleSize error " + e.getMessage() );
        }                
        
        return ret;
	}
	
	
	/**
	 * Any exception, including one from a null image or thumbnail, is logged and turned into
	 * false.
	 */
	private static boolean shareImage(Bitmap image,Bitmap thumbImage,
			String summary,String title,int scene)
	{		
		try
		{
				WXMediaMessage msg = new WXMediaMessage();
		                     
				// The full image is capped at 512x512 and the thumbnail below at 80x80, both
				// keeping their aspect ratio; for example, a 400x300 thumbnail becomes 80x60.
				int[] sizes = containScaleSize(image.getWidth(),image.getHeight(),512,512,true);            
				// createScaledBitmap returns the source bitmap itself when the size is unchanged,
				// which is why the recycle below is guarded.
				Bitmap origin_image = Bitmap.createScaledBitmap(image, sizes[0], sizes[1], true);
				Log.i("ShareToWeChat","image is createScaledBitmap");
				
				WXImageObject imgObj = new WXImageObject(origin_image);
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
				 {
		       	      Log.i("ShareToWeChat","origin_image " +  origin_image.getAllocationByteCount() );
		         }
				
		    		// Recycling happens only after WXImageObject has been built from the scaled
		    		// copy, and it never touches the bitmap the caller passed in.
		    		if( origin_image != image )
				{
		    			//释放引用了。			
		    			origin_image.recycle(); 			
		    			Log.i("ShareToWeChat","origin_image is recycle");
				}
				
				msg.title = title;//分享的标题
		       
		        msg.description = summary;//分享的描述                
		        sizes = containScaleSize(thumbImage.getWidth(),thumbImage.getHeight(),80,80,true);
		        
		        Bitmap bmp = Bitmap.createScaledBitmap(thumbImage, sizes[0], sizes[1], true);//设置缩略图
		        
		        Log.i("ShareToWeChat","thumbImage is createScaledBitmap");
		        
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
				 {
		       	      Log.i("ShareToWeChat","thumbBmp " +  bmp.getAllocationByteCount() );
		         }
		        
		        msg.setThumbImage(bmp);
		        		
		    		// The thumbnail follows the same rule: it is recycled only after setThumbImage
		    		// has taken it, and only if it is a new copy.
		    		if( bmp != thumbImage )
				{
		    			//释放引用了。
		    			bmp.recycle(); 
		    			Log.i("ShareToWeChat","thumbBmp is recycle");
				}
				
		        msg.mediaObject = imgObj;		        
		        
		        
		        SendMessageToWX.Req req = new SendMessageToWX.Req();
		        req.transaction = buildTransaction("img"); 
		        req.message = msg;
		        req.scene = scene;
		       
		        // The user's final outcome does not come from this return value; it arrives later
		        // through handleIntent.
		        return _api.sendReq(req);		
		}		
		catch(Exception e)
		{
			Log.i("ShareToWeChat","shareImage error "+ e.getMessage());
		}		
		
		return false;
	}
	
	/////////////////////////////////////////////////////////////////////////
	
	public static boolean shareTextToSession(String text)
	{
		return shareText(text,SendMessageToWX.Req.WXSceneSession);
	}
	
	public static boolean shareTextToTimeline(String text)
	{
		return shareText(text,SendMessageToWX.Req.WXSceneTimeline);
	}
	
	/**
	 * Unlike shareImage, this method catches no exception, and the text also serves as the message
	 * description.
	 */
	private static boolean shareText(String text,int scene)
	{					 
		WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        
        msg.description = text;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); 
        req.message = msg;
        req.scene = scene;

        // 调用api接口发送数据到微信
        return _api.sendReq(req);
	}
	
	////////////////////////////////////////////////////////////////////
	public static boolean shareMusicToSession(String musicUrl , String musicDataUrl ,
								String musicLowbandUrl, String musicLowbandDataUrl ,
								String title , String summary , Bitmap thumbImage)
	{
		return shareMusic(musicUrl,musicDataUrl,
						musicLowbandUrl,musicLowbandDataUrl,
						title,summary,thumbImage,SendMessageToWX.Req.WXSceneSession);
	}
	
	public static boolean shareMusicToTimeline(String musicUrl , String musicDataUrl ,
			String musicLowbandUrl, String musicLowbandDataUrl ,
			String title , String summary , Bitmap thumbImage)
	{
		return shareMusic(musicUrl,musicDataUrl,
						musicLowbandUrl,musicLowbandDataUrl,
							title,summary,thumbImage,SendMessageToWX.Req.WXSceneTimeline);
	}
	
	/**
	 * The thumbnail is passed on unscaled, unlike in shareImage, so its size is left to the
	 * caller.
	 */
	private static boolean shareMusic(String musicUrl , String musicDataUrl ,
			String musicLowbandUrl, String musicLowbandDataUrl ,
			String title , String summary ,Bitmap thumbImage,int scene)
	{
		WXMusicObject musicObj  = new WXMusicObject();
		
		musicObj.musicUrl = musicUrl;
		musicObj.musicDataUrl = musicDataUrl;
		musicObj.musicLowBandUrl = musicLowbandUrl;
		musicObj.musicLowBandDataUrl = musicLowbandDataUrl;
			WXMediaMessage msg = new WXMediaMessage();
			
			msg.mediaObject = musicObj;		
			msg.title = title;
			msg.description = summary;
	
			msg.setThumbImage(thumbImage);
			
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("music"); 
			req.message = msg;
			req.scene = scene;

			return _api.sendReq(req);
	}
	///////////////////////////////////////////////////////////////////////
	
	public static boolean shareVideoToSession(String videoUrl , String videoLowbandUrl , 
			String title , String summary , Bitmap thumbImage)
	{
		return shareVideo(videoUrl,videoLowbandUrl,title,summary,thumbImage,SendMessageToWX.Req.WXSceneSession);
	}
	
	public static boolean shareVideoToTimeline(String videoUrl , String videoLowbandUrl , 
					String title , String summary , Bitmap thumbImage)
	{
		return shareVideo(videoUrl,videoLowbandUrl,title,summary,thumbImage,SendMessageToWX.Req.WXSceneTimeline);
	}
	
	private static boolean shareVideo(String videoUrl,
			String videoLowbandUrl,
			String title , String summary ,
			Bitmap thumbImage,
			int scene)
	{
		WXVideoObject videoObj  = new WXVideoObject();
		
		videoObj.videoUrl = videoUrl;
		
		videoObj.videoLowBandUrl = videoLowbandUrl;
		
		WXMediaMessage msg = new WXMediaMessage();
				
		msg.mediaObject = videoObj;
		
		msg.title = title;
		
		msg.description = summary;
		
		msg.setThumbImage(thumbImage);
		
		

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("video"); 
		req.message = msg;
		req.scene = scene;
		
		return _api.sendReq(req);			
	}	
	//////////////////////////////////////////////////////////////////////////
	public static boolean shareWebpageToSession(String url,String title,String summary,Bitmap thumbImage)
	{
		return shareWeb(url,title,summary,thumbImage,SendMessageToWX.Req.WXSceneSession);
	}
	
	public static boolean shareWebpageToTimeline(String url,String title,String summary,Bitmap thumbImage)
	{
		return shareWeb(url,title,summary,thumbImage,SendMessageToWX.Req.WXSceneTimeline);
	}
	
	private static boolean shareWeb(String url,String title,String summary,Bitmap thumbImage,int scene)
	{
		WXWebpageObject webObj = new WXWebpageObject();
        webObj.webpageUrl = url;
        
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webObj;
        msg.title = title;
        msg.description = summary;
        
                
        msg.setThumbImage(thumbImage);
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        return _api.sendReq(req);
	}
	//////////////////////////////////////////////////////////////////////////	

	public static void setResponseListener(ShareResponseListener listener){
		_listener = listener;
	}
	
	/**
	 * Gives code outside this class access to the listener stored by setResponseListener.
	 */
	public static ShareResponseListener getShareResponseListener(){
		return _listener;
	}
	
	public static void handleIntent(Intent intent, IWXAPIEventHandler eventHandler){
		// Intents that arrive before registerAppID are logged and ignored.
		if(_api == null) {
			Log.i("ShareToWeChat","handleIntent: _api is null !");
			return;
			}
		
		_api.handleIntent(intent, eventHandler);
	}

    /**
     * Builds a request id by appending System.currentTimeMillis() to the type, such as "img"
     * followed by the millisecond count; a null type yields the bare number. Two requests of the
     * same type made in the same millisecond get the same id.
     */
    private static String buildTransaction(final String type){
        return (type == null ) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
    }
    
    /* Transact bitmap data into the flow of data */  
    private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle){  
         // Compresses to lossless PNG, where the quality value has no effect, then optionally
         // recycles the bitmap. Recycling is fine at that point because the bytes are already in
         // the stream.
         ByteArrayOutputStream output = new ByteArrayOutputStream();  
         bmp.compress(Bitmap.CompressFormat.PNG, 100, output);  
         if (needRecycle){  
              bmp.recycle();  
         }  
       
         byte[] result = output.toByteArray();  
         // Closing a ByteArrayOutputStream does not affect the bytes already copied out; any
         // exception is only printed.
         try {  
              output.close();  
         }catch (Exception e){  
              e.printStackTrace();  
         }  
       
         return result;  
    }  
   
   
}
