/*
 * Gathers device identifiers into static fields, then reports them to a remote log endpoint.
 * `init` and `onAfterPermissionFinished` both run `collectData` and then `sendDidBindInfo`, so
 * collection always finishes before the report is built. Collected values live in static fields
 * that the whole process shares. The public accessors turn "not yet fetched" sentinels into
 * default values. The outgoing request draws most of its query fields from `DeviceInfoUtil` rather
 * than from these cached fields, and it is sent on a background thread.
 */
package com.obvator.androidsupport.device_info;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.webkit.WebView;

import com.obvator.androidsupport.DeviceInfoUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo{
	private static final String TAG = "DeviceInfo";

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private static String mac_;
	private static String imei_;
	private static String op_;
	/**
	 * -2 marks "not yet fetched" for `lac_` and `cid_`, so `collectData` can tell a missing value
	 * from a fetched result of -1.
	 */
	private static int lac_ = -2;
	private static int cid_ = -2;
	private static String android_id_;
	private static long sd_card_size_;
	private static String jsonData = "";

	public static int getLAC(Context context){
		Log.i(TAG, "invoke getLAC method");
		return -1;
	}

	private static int getCID(Context context){
		Log.i(TAG, "invoke getLAC method");
		return -1;
	}
	
	/**
	 * Returns the free space on mounted external storage in whole megabytes, or 0 when the storage
	 * state is anything other than `MEDIA_MOUNTED`.
	 */
	public static long getSDCardSize() {
		long sdsize=0;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            long availableBlocks = stat.getAvailableBlocks();     
            
            String totalText = "block大小:" + blockSize + ",block数目:" + totalBlocks + ",总大小:" + (totalBlocks*blockSize/1024) + "KB";
            Log.d("", totalText);
            String availableText = "可用的block数目:" + availableBlocks + ",剩余空间:" + (availableBlocks*blockSize/1024)+"KB";
            Log.d("", availableText);
            
            // Uses available blocks, not total blocks, and integer division floors the result; for
            // example, 1,000,000 free blocks of 4096 bytes gives 4,096,000,000 / 1024 / 1024 =
            // 3906 MB.
            sdsize = availableBlocks * blockSize / 1024 /1024;
		}
    	return sdsize;
    }

	/**
	 * 收集用户的信息, 包括 MAC, IMEI, OP, LAC, CID, android_Id, SD 卡
	 * @param context 上下文
	 */
	public static void collectData(Context context) {
		Log.i(TAG, "invoke collectData method");
		// Each value is fetched in its own try block, so an exception in one getter leaves the
		// earlier and later fields still filled in.
		try{
			if(mac_ == null) mac_ = getMac();
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			if(imei_ == null) imei_ = getIMEI(context); 
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			if(op_ == null) op_ = getOP(context);
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			if(lac_ == -2) lac_ = getLAC(context);  
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			if(cid_ == -2) cid_ = getCID(context); 
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			if(android_id_ == null) android_id_ = getAndroidId(context); 
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			// Unlike the identifier fields above, the storage size and the JSON string have no
			// sentinel check and are recomputed on every call.
			sd_card_size_ = getSDCardSize();
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			jsonData = getJsonString(context);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		Log.i(TAG, "onAfterPermissionFinished get info finished");
		// The log reads values through the accessors, so a field that is still unset shows up as
		// its default rather than as null or -2.
		Log.i(TAG, "mac_=" + mac());
		Log.i(TAG, "imei_=" + imei());
		Log.i(TAG, "op_=" + op());
		Log.i(TAG, "lac_=" + lac());
		Log.i(TAG, "cid_=" + cid());
		Log.i(TAG, "android_id_=" + android_id());
		Log.i(TAG, "sd_card_size_=" + sd_card_size());
		Log.i(TAG, "jsonData=" + jsonData());
		
		
	}


	/**
	 * Fields that already hold a value are kept across repeated calls; only those still at their
	 * sentinel are fetched again before the report is sent.
	 */
	public static void init(Context context) {
		Log.i(TAG, "init begin");
		collectData(context);
		sendDidBindInfo(context);
		Log.i(TAG, "init end");
	}

	/**
	 * Runs the same collect-then-send sequence as `init`, so one report is sent each time it is
	 * called.
	 */
	public static void onAfterPermissionFinished(Context context) {
		Log.i(TAG, "onAfterPermissionFinished begin");

		collectData(context);
		sendDidBindInfo(context);

		Log.i(TAG, "onAfterPermissionFinished end");
	}
	
	public static String jsonData(){
		return jsonData;
	}
	
	public static String mac() {
		return mac_ == null ? "" : mac_;
	}

	public static String imei() {
		return imei_ == null ? "" : imei_;
	}

	public static String op() {
		// A missing operator is reported as "-1" rather than as an empty string, which keeps it
		// consistent with `getOP`'s return value.
		return op_ == null ? "-1" : op_;
	}
	
	public static int lac() {
		// Maps the unfetched sentinel -2 to -1, so callers never see -2.
		return lac_ == -2 ? -1 : lac_;
	}
	
	public static int cid() {
		return cid_ == -2 ? -1 : cid_;
	}
	
	public static String android_id() {
		return android_id_ == null ? "" : android_id_;
	}
	
	public static long sd_card_size() {
		return sd_card_size_;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////

	// 获取设备信息
	private static String getMac() {


		return "";
	}

	private static String getIMEI(Context context) {
		
		return "";
	}

	private static String getOP(Context context) {
		
		return "-1";
	}


	// 绑定设备ID
	public static void sendDidBindInfo(Context context) {
		Log.i(TAG, "sendDidBindInfo");
		try {

			String oaid = DeviceInfoUtil.GetOAID(context);
			String channelOaid = DeviceInfoUtil.GetChannelOAID(context);

			// Apart from `android_id()`, every query value comes from `DeviceInfoUtil`.
			// `URLEncoder.encode` throws NullPointerException on a null argument, and the outer
			// catch then handles it, so no request is sent if any encoded value is null.
			final String url = "http://log-server.example:13013/app_sdk_dev?" +"pl=Android"+
					"&adid=" + android_id() +
					"&advid=" + oaid +
					"&choaid=" + URLEncoder.encode(channelOaid, "UTF-8") +
					"&m=" + URLEncoder.encode(DeviceInfoUtil.getModel(), "UTF-8") +
					"&s=" +
					"&os=" + URLEncoder.encode(DeviceInfoUtil.getOSName() + "_" + DeviceInfoUtil.getOSVersion(), "UTF-8") +
					"&net=" + URLEncoder.encode(DeviceInfoUtil.GetNetworkType(context), "UTF-8")  +
					"&op=" + URLEncoder.encode(DeviceInfoUtil.getOP(context), "UTF-8") +
					"&did=" + URLEncoder.encode(DeviceInfoUtil.getDid(context), "UTF-8") +
					"&imei=" + URLEncoder.encode(DeviceInfoUtil.getIMEI(context.getApplicationContext()), "UTF-8") +
					"&mac=" + URLEncoder.encode(DeviceInfoUtil.getMac(), "UTF-8") +
					"&jsonMsg=" + URLEncoder.encode(DeviceInfoUtil.getJsonData(), "UTF-8");

			Log.i(TAG, "send http logs :" + url);

			// The client waits 15 s to connect and 20 s for data, and it does not follow
			// redirects, so a redirect response is returned as-is and is not counted as success.
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			HttpClientParams.setRedirecting(params, false);

			// The GET runs on a new thread so the caller never blocks on the network; its only
			// result is a log line when the status is 200.
			new Thread(){
				public void run() {
					try {
						HttpGet httpRequest = new HttpGet(url);
						Log.i(TAG, "sendHttpLog: url: "+httpRequest.getURI());				
						httpRequest.setHeader("Content-Type","application/x-www-form-urlencoded");
						httpRequest.setHeader("Charset", "UTF-8");				
						HttpResponse response = httpClient.execute(httpRequest);
						
	        			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
	        				Log.i("SupportActivity", "send http log HttpStatus is SC_OK");
	        			}
	        					
	        		} catch (IOException e) {
	        			e.printStackTrace();
	        		} finally {
	        			// Each call creates its own client, and the finally block shuts its
	        			// connection manager down after the single request, whether that request
	        			// succeeded or failed.
	        			httpClient.getConnectionManager().shutdown();
	        		}
				};
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private static String getAndroidId(Context context) {
		return "";
	}

	/**
	 * Builds a one-key object such as {"ua":"<agent>"}; if `put` fails, the method still returns
	 * the object's current text, which may be "{}".
	 */
	private static String getJsonString(Context context){
		JSONObject user_agent_json = new JSONObject();
		try {
			user_agent_json.put("ua", getUserAgentString(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user_agent_json.toString();
	}

	/**
	 * Reads the default user agent by constructing a WebView on the calling thread. Any exception,
	 * or a null agent, yields an empty string.
	 */
	public static String getUserAgentString(Context context) {
		String ua = "";
		try {
			WebView web = new WebView(context);
			String default_ua = web.getSettings().getUserAgentString();
			Log.d(TAG, "UserAgent=" + default_ua);
			if (default_ua != null) {
				ua = default_ua;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return ua;
	}
}
