/*
 * Runs as the Unity player activity: it loads the "tolua" native library, gives native code the
 * asset manager, starts the voice engine and battery tracking, and creates one SDKWork that
 * receives the lifecycle, permission and activity-result callbacks. Most public methods are thin
 * entry points that forward to sdkWork; the rest read device, settings or clipboard state
 * directly. Replies to the Unity side travel through UnityPlayer.UnitySendMessage to the
 * "GameWorld" or "IPlugin" objects. sdkWork exists only after onCreate has reached its last steps,
 * so forwarding methods need onCreate to have finished first. The first permission round goes
 * requestFirstPermissions, then onRequestPermissionsResult, then onFirstPermissionGetSuc, which
 * acts at most once per instance.
 */
package com.obvator.androidsupport;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.obvator.androidsupport.device_info.DeviceInfo;
import com.obvator.androidsupport.library.PermissionUtils;
import com.obvator.androidsupport.oaid.Oaid;
import com.obvator.androidsupport.share.YCShareConnector;

import java.lang.reflect.Method;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Subclass of the Unity player activity; each lifecycle override calls super first, then forwards
 * to sdkWork unless this instance was marked as a repeat launch.
 */
public class SupportActivity extends UnityPlayerActivity 
{

    /**
     * Request code of a normal first permission round; a result with this code stores the current
     * time as the "first store permission" timestamp.
     */
    private final int FIRST_REQUEST_CODE_PERMISSIONS = 100;
    /**
     * Request code used inside the 24-hour window; onRequestPermissionsResult maps it back to 100
     * without refreshing the stored timestamp.
     */
    private final int FIRST_REQUEST_CODE_PERMISSIONS_NOSAVE = 200;

    /**
     * Runs when the class loads, before any instance exists, so nativeSetAssetManager has a loaded
     * library to bind to; if the library is missing, class initialization fails with
     * UnsatisfiedLinkError.
     */
    static
    {
        System.loadLibrary("tolua");
    }

    /**
     * Implemented in the native library loaded above; onCreate calls it once per normal
     * (non-repeat) creation.
     */
    private static native void nativeSetAssetManager(final Context context, final AssetManager assetManager);

    /**
     * Static, so the reference outlives a single instance and is replaced on each normal onCreate.
     */
    private static AssetManager sAssetManager = null;
	
    /**
     * Non-null only between onPowerStateChange(true) and onPowerStateChange(false).
     */
    private PowerStateReceiver powerStateReceiver=null;
    private BatteryReceiver batteryReceiver=null;
    /**
     * Returned as-is by getUserAccount.
     */
    public String m_uid="";
    public String m_sid="";
    /**
     * Posted as the request body by doAccountActive.
     */
    public String m_result="";
    public String result_uid="";
    /**
     * Battery percentage (0 to 100) written by BatteryReceiver; reads 0 until the receiver has run
     * once.
     */
    private int battery=0;
    /**
     * Set by pay from the "cpOrderID" field; optString yields "" when that key is absent.
     */
    String orderId = "";
    /**
     * Null until onCreate reaches its SDK setup, and for the whole life of a repeat instance; each
     * forwarding method needs it non-null.
     */
    private SDKWork sdkWork = null;
    /**
     * Boxed counter, incremented once per HttpGetResponse call.
     */
    private Integer logIndex = 0;
    /**
     * Public flag; true only on an instance that onCreate finished early.
     */
    public boolean mRepeatCreate = false;
    
    // 防止权限获取成功后的初始化重复执行
    private boolean mInitAfterGetPermissionSucFinished = false;

    public SupportActivity()
    {
        super();
        Log.i("Unity","SupportActivity Construct");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	Log.i("Unity", hashCode()+",SupportActivity onCreate1");
    	Log.i("Unity", "开始 time: "+(System.currentTimeMillis()));
    	// Runs before super.onCreate, so the reflected call happens before the Unity player's own
    	// creation.
    	callLebian_setPrivacyChecked();
		super.onCreate(savedInstanceState);

		// In the "ucf" channel, a launch that only brings an existing task to the front finishes
		// this second instance before sdkWork is created. mRepeatCreate then makes every lifecycle
		// callback return early, because sdkWork stays null here.
		if ("ucf".equals(getLoginChannel())) {
			// Bitwise test of the launch intent's flags; only this channel applies the check.
			if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
				Log.i("SDKWorkUC init", "onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
				mRepeatCreate = true;
				this.finish();
				return;
			}
		}

		// 获取oaid
        try {
			// Failures are caught so that a problem reading OAID or device info cannot abort
			// activity creation.
			Oaid.init(this);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        try {
			DeviceInfo.init(this);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        Log.i("Unity", hashCode()+",SupportActivity onCreate2");
        Log.i("Unity", "父类time: "+(System.currentTimeMillis()));
        // Keeps the asset manager in the static field and hands the same object to native code.
        sAssetManager = this.getAssets();
        nativeSetAssetManager(this, sAssetManager);
        Log.i("Unity", "第二time: "+(System.currentTimeMillis()));
        // Given both the application context and this activity.
        GCloudVoiceEngine.getInstance().init(getApplicationContext(), this);
        Log.i("Unity", "语音time: "+(System.currentTimeMillis()));
        // This receiver is separate from the one toggled by onPowerStateChange; it only keeps
        // battery current for GetBattery, and onDestroy unregisters it.
        IntentFilter filter =new IntentFilter("android.intent.action.BATTERY_CHANGED"); 
		batteryReceiver = new BatteryReceiver();
		registerReceiver(batteryReceiver, filter);
		Log.i("Unity", "广播time: "+(System.currentTimeMillis()));
		// Builds a stat URL of type "st" and passes it to the Unity side; no HTTP request is made
		// from this class here.
		sendHttpLog("http://stat.example/stat.ashx?cmd=app_", "st", "&cpsid="+getCpsChannel());
		Log.i("Unity", "日志time: "+(System.currentTimeMillis()));
		
		SharedPreferences prefs = getSharedPreferences("SP", Context.MODE_PRIVATE);  
		// Returns "" when the "SP" preferences have no "pullupInfo" entry, and sdkWork.init
		// receives that empty string.
		String pullupInfo = prefs.getString("pullupInfo", "");
		Log.i("SDKWorkUC", "pullupInfo:" + pullupInfo);
		// Created last, so everything above has run before SDKWork sees the activity.
		sdkWork =new SDKWork();
		sdkWork.init(this, pullupInfo);
		Log.i("Unity", "渠道time: "+(System.currentTimeMillis()));
    }
    
	@Override
	protected void onStart() {
		Log.i("SupportActivity", hashCode()+",onStart Start!");
		super.onStart();
		if(mRepeatCreate)
		{
			Log.i("SupportActivity", "onStart is repeat activity!");
			return;
		}
		sdkWork.onStart(this);
		Log.i("SupportActivity", hashCode()+",onStart End!");
	}
	
	@Override
    public void onDestroy() {
        Log.i("SupportActivity", hashCode() + ",onDestroy Start!");
        super.onDestroy();
        if(mRepeatCreate)
		{
			Log.i("SupportActivity", "onDestroy is repeat activity!");
			return;
		}
        // Repeat instances return above without ever registering batteryReceiver; unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        unregisterReceiver(batteryReceiver);
        sdkWork.onDestroy(this);
        Log.i("SupportActivity", hashCode() + ",onDestroy End!");
    }
	
	@Override
	protected void onPause() {
		Log.i("SupportActivity", hashCode()+",onPause Start!");
		super.onPause();
		if(mRepeatCreate)
		{
			Log.i("SupportActivity", "onPause is repeat activity!");
			return;
		}
		sdkWork.onPause(this);
		Log.i("SupportActivity", hashCode()+",onPause End!");
		
	}

	@Override
	protected void onResume() {
		// Logs the raw flag bits of the current intent, the same bits the onCreate launch check
		// tests.
		Log.i("ApplicationLifeCycle", "onResumeSupportActivity " + getIntent().getFlags());
		Log.i("SupportActivity", hashCode()+",onResume Start!");
		super.onResume();
		if(mRepeatCreate)
		{
			Log.i("SupportActivity", "onResume is repeat activity!");
			return;
		}
		sdkWork.onResume(this);
		Log.i("SupportActivity", hashCode()+",onResume End!");
	}
	
	@Override
    public void onRestart() {
        Log.i("SupportActivity", hashCode() + ",onRestart Start!");
        super.onRestart();
        if(mRepeatCreate)
		{
			Log.i("SupportActivity", "onRestart is repeat activity!");
			return;
		}
        sdkWork.onRestart(this);
        Log.i("SupportActivity", hashCode() + ",onRestart End!");
    }
	
	@Override
	public void onStop() {
		Log.i("SupportActivity", hashCode()+",onStop Start!");
		super.onStop();
		if(mRepeatCreate)
		{
			Log.i("SupportActivity", "onStop is repeat activity!");
			return;
		}
		sdkWork.onStop(this);
		Log.i("SupportActivity", hashCode()+",onStop End!");
    }


	@Override
	public void onNewIntent(Intent intent) {
		Log.i("SupportActivity", hashCode()+",onNewIntent Start!");
		super.onNewIntent(intent);
		if(mRepeatCreate)
		{
			Log.i("SupportActivity", "onNewIntent is repeat activity!");
			return;
		}
		sdkWork.onNewIntent(this, intent);
		Log.i("SupportActivity", hashCode()+",onNewIntent End!");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("SupportActivity", hashCode()+",onActivityResult Start!");
		super.onActivityResult(requestCode, resultCode, data);
		if(mRepeatCreate)
		{
			Log.i("SupportActivity", "onActivityResult is repeat activity!");
			return;
		}
		sdkWork.onActivityResult(this, requestCode, resultCode, data);
		Log.i("SupportActivity", hashCode()+",onActivityResult End!");
	}

	// -----------------------------------------------------------------------
	// Lebian
	private void callLebian_setPrivacyChecked () {
		try {
			// Any failure, including the class being absent from the build
			// (ClassNotFoundException), is caught and only logged, so startup continues.
			Class<?> clazz = Class.forName("com.excelliance.lbsdk.LebianSdk");
			Method m = clazz.getDeclaredMethod("setPrivacyChecked", Application.class, Context.class);
			// Method.invoke ignores its first argument for a static method, so passing the Class
			// object works as the receiver.
			m.invoke(clazz, this.getApplication(), this.getApplicationContext());
			Log.i("SupportActivity", "Lbsdk_callLebian_setPrivacyChecked_success!");
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("SupportActivity", "Lbsdk_callLebian_setPrivacyChecked_error!");
		}
	}

	// -----------------------------------------------------------------------
	// 权限初始化相关

	// 当获得权限成功后再执行后续初始化
	private void onFirstPermissionGetSuc(int requestCode, String[] permissions, int[] grantResults)
	{
		try {
			// The flag is set before sdkWork runs, so even if that call throws, neither step below
			// runs again on a later result.
			if(mInitAfterGetPermissionSucFinished)
				return;
			mInitAfterGetPermissionSucFinished = true;
			sdkWork.onInitAfterGetPermissionSuc(this, requestCode, permissions, grantResults);
		} catch (Exception ex) {
			Log.e("SupportActivity", "onPermissionGetSuc: sdkWork.initAfterGetPermissionSuc failed. ex="+ex.getMessage());
		}

		try {
			// Runs in its own try so a failure in sdkWork above does not skip it.
			DeviceInfo.onAfterPermissionFinished(this);
		} catch (Exception ex) {
			Log.e("SupportActivity", "onPermissionGetSuc: DeviceInfo.onAfterPermissionFinished failed. ex="+ex.getMessage());
		}
	}

	/**
	 * 发起首次权限请求
	 */
    public void requestFirstPermissions() {
    	Log.i("SupportActivity", "requestFirstPermissions");

        try {
        	final Context ctx = this;
			// The request is posted to the UI thread, so this method returns before any dialog
			// appears; the answer arrives later in onRequestPermissionsResult.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The list is passed to PermissionUtils unchanged; the result handler re-reads
					// real grant state for its own fixed list.
					String[] checkedPermissions = new String[]{
							"NULL"
					};

					Log.i("SupportActivity", "call PermissionUtils.checkAndRequestMorePermissions");
					Log.i("SupportActivity", "check count = " + checkedPermissions.length);
					for (int i = 0; i < checkedPermissions.length; i++) {
						Log.i("SupportActivity", "check " + checkedPermissions[i]);
					}

					int requestCode = FIRST_REQUEST_CODE_PERMISSIONS;
					// Example: a timestamp stored at time T with now at T+3h is inside the
					// 86,400,000 ms window (1000*60*60*24), so code 200 is used; at T+25h code 100
					// is kept.
					if (sdkWork.isFirstPermissionShowLimit()) {
						try {
							// A stored value of 0 means no timestamp was ever saved, so the window
							// check is skipped.
							if (getFirstStorePermissionTimestamp(SupportActivity.this) != 0) {
								long firstStorePermissionTimestamp = getFirstStorePermissionTimestamp(SupportActivity.this);
								if (System.currentTimeMillis() < firstStorePermissionTimestamp + 1000 * 60 * 60 * 24) {
									requestCode = FIRST_REQUEST_CODE_PERMISSIONS_NOSAVE;
									checkedPermissions = new String[]{
											"NULL"
									};
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					PermissionUtils.requestMorePermissions(ctx, checkedPermissions, requestCode);
				}
			});
		} catch (Exception ex) {
        	ex.printStackTrace();
		}
    }

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Called first, before any request code is handled.
		sdkWork.syncVar();

		// Example: code 200 becomes 100 with no timestamp write, and code 100 writes the
		// timestamp; any other code passes through untouched.
		if (requestCode == FIRST_REQUEST_CODE_PERMISSIONS_NOSAVE)
			requestCode = FIRST_REQUEST_CODE_PERMISSIONS;
		else if (requestCode == FIRST_REQUEST_CODE_PERMISSIONS)
			saveFirstStorePermissionTimestamp(SupportActivity.this);

		// 以实际授权状态为准重新获取首批权限的结果
		if(requestCode == FIRST_REQUEST_CODE_PERMISSIONS) {
			// Whatever the dialog returned, the first-round result is rebuilt from the actual
			// grant state of these two permissions, so grantResults always has length 2 here.
			String[] fpms = new String[]{
					Manifest.permission.READ_PHONE_STATE, // first
					Manifest.permission.WRITE_EXTERNAL_STORAGE // second
			};
			int[] results = new int[fpms.length];
			for (int i = 0; i < fpms.length; i++) {
				// Each entry is PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
				results[i] = getPackageManager().checkPermission(fpms[i], getPackageName());
			}
			permissions = fpms;
			grantResults = results;
		}

		// 打印结果
		Log.i("SupportActivity", "onFirstRequestPermissionsResult " + requestCode + " " + permissions.length);
	    // Bounded by both lengths, so arrays of different sizes cannot index out of range.
	    for(int i=0; i<permissions.length && i< grantResults.length; ++i) {
	    	Log.i("SupportActivity", "result["+permissions[i]+","+grantResults[i]+"]");
	    } 	
	    Log.i("SupportActivity", "call onFirstRequestMorePermissionsResult");
	    
	    // 仅当第一次权限申请时回调这个
	    if(requestCode == FIRST_REQUEST_CODE_PERMISSIONS) {
	    	Log.i("SupportActivity", "call onFirstRequestMorePermissionsResult");
	    	onFirstPermissionGetSuc(requestCode, permissions, grantResults);
	    }
	    
        // Results for SAVE_PHOTO go only to the share connector; all others, including the
        // rewritten first-round result, go to sdkWork.
        if (requestCode == YCShareConnector.PermissionRequestCode.SAVE_PHOTO) {
            YCShareConnector.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }  else {
        	sdkWork.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }
	
	/**
	 * Returns 0 when no timestamp was saved or reading fails; the caller treats 0 as "never
	 * saved".
	 */
	private long getFirstStorePermissionTimestamp(Activity activity)
	{
		SharedPreferences sp;
		long timeStamp = 0;
		try {
			sp = activity.getSharedPreferences("First_Store_Permission_State", Context.MODE_PRIVATE);
			timeStamp = sp.getLong("first_store_permission_last_timestamp", 0);
		} catch (Exception e) {
		}
		return timeStamp;
	}

	private void saveFirstStorePermissionTimestamp(Activity activity)
	{
		try {
			SharedPreferences sp = activity.getSharedPreferences("First_Store_Permission_State", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong("first_store_permission_last_timestamp", System.currentTimeMillis());
			// commit writes synchronously, so the value is on disk before the callback goes on.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// -----------------------------------------------------------------------
	// 统计相关


	/**
	 * 
	 * @return 获取电量
	 */
	public int GetBattery()
	{
		// Returns the value cached by BatteryReceiver; it does not query the system.
		return battery;
	}
	
	/**
     * 
     * @return 统计SDK的统计ID
     */
    public String GetReYunSDKID()
    {
    	// Forwards to sdkWork.GetStatisticsSDKID.
    	return sdkWork.GetStatisticsSDKID(this);
    }
    
    /**
     * 
     * @return 从meta-data读取的渠道，失败为空白
     */
    public String GetReYunSDKChannel()
    {
    	ApplicationInfo appInfo = null;
		try {
			appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		if (appInfo == null)
			return "";

		// Tries a string value first. A number declared in the manifest, such as 1001, is stored
		// as an Integer, so getString gives null and the fallback returns "1001"; with no
		// "channel" key at all the result is "0".
		String channel = appInfo.metaData.getString("channel");
		if(channel == null)
		{
			channel = String.valueOf(appInfo.metaData.getInt("channel"));
		}
		return channel;
    }

    public void RegisterReYunSDK(String GameAccount)
    {
    	sdkWork.RegisterStatisticsSDK(GameAccount);
    }
    
    /**
     * 
     * @param GameAccount 此次登陆使用账号
     */
    public void LoginReYunSDK(String GameAccount)
    {
    	sdkWork.LoginStatisticsSDK(GameAccount);
    }
    
    /**
     * 收集电量
     */
    public void onPowerStateChange(boolean enable) 
    {
		// Enabling creates the receiver only when none exists and then registers it with the
		// battery filter.
		if(enable){
			if (powerStateReceiver == null)
				powerStateReceiver = new PowerStateReceiver();
			IntentFilter filter =new IntentFilter("android.intent.action.BATTERY_CHANGED"); 
			registerReceiver( powerStateReceiver, filter);
		}else{
			if (powerStateReceiver != null) {
				// Unregisters and clears the field, so the next enable builds a fresh receiver.
				this.unregisterReceiver(powerStateReceiver);
				powerStateReceiver = null;
			}
		}
	}

	/**
	 * 是否注销登录
	 */
	public boolean hasLogout()
	{
		return sdkWork.hasLogout();
	}

	public boolean hasChangeAccount()
	{
		return sdkWork.hasChangeAccount();
	}

	public void reportDeviceInfo(String json)
	{
		sdkWork.reportDeviceInfo(json);
	}

	public String advanceFeaturesRet(String json)
	{
		return sdkWork.advanceFeaturesRet(json);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The exit view is shown, but the event still goes to super, so the default back-key
		// handling runs as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitView();
        }
		return super.onKeyDown(keyCode, event);
	}

    /**
	 * 退出游戏
	 */ 
	public void showExitView()
	{
		Log.i("SupportActivity","--调用 showExitView--");
		sdkWork.showExitView(this);
    }

	/**
	 * exit
	 */
	public void exit()
	{
		Log.i("SupportActivity","--调用 exit--");
		sdkWork.exit(this);
	}

	/**
	 * 高级功能
	 * @param json 由游戏传来的数据
	 */
	public void advanceFeatures(String json)
	{
		sdkWork.advanceFeatures(this, json);
	}
	
	/**
	 * 显示登陆界面
	 */
	public void showLoginView(){
		sdkWork.showLoginView(this);
	}
	
	/**
	 * 账号登录
	 * @param logintype 登陆所需信息
	 */
	public void doLogin(String logintype)
	{
		Log.i("SupportActivity","--调用 doLogin--");
		sdkWork.login(this, logintype);
	}

	/**
	 * 切换账号
	 */
	public void ChangeAccount()
	{
		sdkWork.changeAccount(this);
	}
	
	/**
	 * 打开网页
	 * @param json 来自lua
	 */
	public void openWebPage(String json)
	{
		sdkWork.openWebPage(this, json);
	}
	
	/**
	 * 账号激活
	 * @param securitycode 激活码
	 */
	public void doAccountActive(final String securitycode)
	{
		// The client and its limits are set up on the calling thread: 15 s to connect, 20 s socket
		// timeout, redirects not followed; the request itself runs on the new thread.
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
		HttpConnectionParams.setSoTimeout(httpParameters, 20000);
		HttpClientParams.setRedirecting(httpParameters, false);
		new Thread() {
			public void run(){
				try{
					String channel =	getLoginChannel ();

					// Only the security code is URL-encoded; the device id and login channel are
					// inserted as returned.
					HttpPost httpRequest = new HttpPost("https://member.example/Member.ashx?q=3auth_n&did="+getDid(SupportActivity.this)+"&ch="+channel+"&code="+URLEncoder.encode(securitycode, "UTF-8"));
					Log("HttpPost url: "+String.valueOf(httpRequest.getURI()));
					httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
					httpRequest.setHeader("Charset", "UTF-8");
					
					// The request body is whatever m_result holds when the thread runs.
					StringEntity entity=new StringEntity(m_result,"UTF-8");  
					entity.setContentType("application/json");
					httpRequest.setEntity(entity);
					
					HttpResponse response = httpClient.execute(httpRequest);
					int code =response.getStatusLine().getStatusCode();
					// Only a 200 reply reaches the Unity side. Example: a body {"ok":1} is sent to
					// GameWorld as "activeCallBack|{"ok":1}".
					if (code == HttpStatus.SC_OK) { 
						String result = EntityUtils.toString(response.getEntity());
						Log.i("SupportActivity","-ssss--"+result);
						UnityPlayer.UnitySendMessage("GameWorld","CallluaCallBack", "activeCallBack|"+result);
					} else {
						// Toast.makeText needs a Looper, so the toast is shown on the UI thread and
						// this worker thread ends.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(SupportActivity.this,"登陆验证失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
					Log.i("SupportActivity","-ssss-code-"+code);
				}catch(Exception e){
					// Network or encoding exceptions are only printed; neither the Unity callback
					// nor the toast happens.
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	public void OnLoginCallBack(final String logintype, final String logintype_default)
	{
		sdkWork.OnLoginCallBack(this, logintype, logintype_default);
	}

	public void OnLoginCancelCallBack()
	{
		sdkWork.onLoginCancelCallBack(this);
	}
	
	/**
	 * 统计：上报登陆统计
	 * @param PlayerNickName
	 */
	public void PostInfoReYunLogin(String PlayerNickName)
	{
		sdkWork.PostInfoStatisticsLogin(PlayerNickName);
	}
	
	/**
	 * 统计：上报注册统计
	 * @param PlayerNickName
	 */
	public void PostInfoReYunRegister(String PlayerNickName)
	{
		sdkWork.PostInfoStatisticsRegister(PlayerNickName);
	}


	private void HttpGetResponse(final String url) {
		logIndex++;
		// Each call appends the next index, starting at 1 for the first call.
		final String url_n = url+"&index="+logIndex;
	}
	
	public int getCpsChannel()
	{
		ApplicationInfo appInfo = null;
		try {
			appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		if (appInfo == null)
			return 0;
		// Returns 0 when "channel" is missing or stored as a string, since Bundle.getInt returns
		// its default on a type mismatch.
		int cpschannel= appInfo.metaData.getInt("channel",0);
		return cpschannel;
	}
	
	
	public String getLoginChannel()
	{
		ApplicationInfo appInfo = null;
		try {
			appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (Exception e) {
			e.printStackTrace();
			return "yc";
		}
		if (appInfo == null)
			return "yc";

		// "yc" when meta-data has no "loginsdkname" or the package lookup fails.
		String loginsdkname = appInfo.metaData.getString("loginsdkname", "yc");
		
		return loginsdkname;
	}
	
	/**
	 * Labels any mobile network "3G"; other network types, or no active network, give "".
	 */
	public String getNetworkType()  
    {  
        String strNetworkType = "";  
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
        if (connectivityManager != null)  
        {  
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();  
            if (networkInfo != null)  
            {  
                if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI)  
                {  
                    strNetworkType = "Wifi";  
                }  
                else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)  
                {  
                    strNetworkType = "3G";  
                } 
            }  
        }  
          
        return strNetworkType;  
    }  
	
	public  String getOS(){
		// Example: a device reporting release "13" yields "Android OS 13".
		return "Android OS "+Build.VERSION.RELEASE;
	}
	
	public  String getDeviceType(){
		return Build.MODEL;
	}
	
	public String getDid(Context context)
    {
		// Same id that getDeviceInfo("did") and sendHttpLog use.
		return DeviceInfoUtil.getDid(context);
    }


	
	/**
	 * Sends the text to the Unity "GameWorld" object's PLog, not to logcat.
	 */
	public void Log(String stringToPrint)
	{
		UnityPlayer.UnitySendMessage("GameWorld","PLog", stringToPrint);
	}
	
	/**
	 * Returns false when the setting does not exist as well as when brightness mode is manual.
	 */
	public boolean isAutoBrightness() {
        boolean automaticBrightness = false;
        try {
            automaticBrightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        
		return automaticBrightness;
    }

    /**
     * 停止自动亮度调节
     */
    public void stopAutoBrightness() {
    	// Writing Settings.System needs the WRITE_SETTINGS grant; on Android 6.0 and later a
    	// missing grant makes putInt throw SecurityException, which is not caught here.
    	Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE,Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * 开启自动亮度调节
     */
    public void startAutoBrightness() {
    	Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE,Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    /**
     * 获取屏幕的亮度
     */
    public int getScreenBrightness() {
        int nowBrightnessValue = -1;
        try {
        	// screenBrightness is 0..1, or -1 when the window sets no override; dividing by 1/255
        	// maps it to 0..255. Example: 0.5 gives 127, and -1 gives -255.
        	nowBrightnessValue = (int)(super.getWindow().getAttributes().screenBrightness / (1f/255f));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowBrightnessValue;
    }

    /**
     * 设置亮度
     * 
     * @param brightness
     */
    public void setScreenBrightness(final int brightness) {
        try {
        	Log("set original brightness :" + brightness);
        	this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					WindowManager.LayoutParams lp = SupportActivity.super.getWindow().getAttributes();
					// Inverse of getScreenBrightness: 255 becomes 1.0 and 128 becomes about 0.502;
					// the change is made on the UI thread because it alters the window.
					lp.screenBrightness = Float.valueOf(brightness) * (1f/255f);
					SupportActivity.super.getWindow().setAttributes(lp);
				}
			});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	public String getUserAccount()
    {
		return m_uid;
	}

	public String getAppPackageName()
    {
		return getPackageName();
	}

	/**
	 * Unknown keys return "", and so does any exception, including a null infoName failing on
	 * equals.
	 */
	public String getDeviceInfo(String infoName)
    {
		try
        {
			if (infoName.equals("name"))
            {
				return getAppPackageName();
			}
			else if (infoName.equals("model"))
            {
				return DeviceInfoUtil.getModel();
			}
			else if(infoName.equals("screen"))
            {
				return DeviceInfoUtil.getScreenWidth(this) + "*" + DeviceInfoUtil.getScreenHeight(this);
			}
			else if(infoName.equals("os"))
            {
				return DeviceInfoUtil.getOSName() + "_" + DeviceInfoUtil.getOSVersion();
			}
			else if(infoName.equals("net"))
            {
				return DeviceInfoUtil.GetNetworkType(this);
			}
			else if (infoName.equals("mac"))
            {
				return DeviceInfoUtil.getMac();
			}
			else if (infoName.equals("op"))
            {
				return DeviceInfoUtil.getOP(this);
			}
			else if (infoName.equals("did"))
            {
				return DeviceInfoUtil.getDid(this);
			}
			else if (infoName.equals("imei"))
            {
				return DeviceInfoUtil.getIMEI(this);
			}
			else if (infoName.equals("loc"))
			{
			    return DeviceInfoUtil.getLAC(this) + "_" + DeviceInfoUtil.getCID(this);
            }
			else if (infoName.equals("tdid"))
			{
				return sdkWork.getTdid(this);
			}
			else if(infoName.equals("solarid"))
			{
				return sdkWork.getSolardid(this);
			}
			else if(infoName.equals("SDSize"))
            {
                    return DeviceInfoUtil.getSDCardSize() + "";
            }
            else if(infoName.equals("SySize"))
            {
                    return DeviceInfoUtil.getSystemSize() + "";
            }
			else if(infoName.indexOf("hasSystemFeature;") != -1)
			{
				int length = "hasSystemFeature;".length();
				int n = infoName.indexOf("hasSystemFeature;");
				String str = infoName.substring(n+length);
				return getPackageManager().hasSystemFeature(str) + "";
			}
		}
		catch (Exception e)
        {
			e.printStackTrace();
		}
		return "";
    }
	
	public void sendHttpLog(String host, String type, String logs){
		try
        {
			// Each device field is URL-encoded and joined in a fixed order; logs is appended
			// unencoded at the end, so callers must pass it already encoded.
			String logcontent = host + type + "&cpsid=" + getCpsChannel() + 
					"&n=" + URLEncoder.encode(this.getAppPackageName(), "UTF-8") +
					"&m=" + URLEncoder.encode(DeviceInfoUtil.getModel(), "UTF-8") +
					"&s=" + URLEncoder.encode(DeviceInfoUtil.getScreenWidth(this) + "*" + DeviceInfoUtil.getScreenHeight(this), "UTF-8") +
					"&os=" + URLEncoder.encode(DeviceInfoUtil.getOSName() + "_" + DeviceInfoUtil.getOSVersion(), "UTF-8") +
					"&net=" + URLEncoder.encode(DeviceInfoUtil.GetNetworkType(this), "UTF-8") +
					"&mac=" + URLEncoder.encode(DeviceInfoUtil.getMac(), "UTF-8") +
					"&op=" + URLEncoder.encode(DeviceInfoUtil.getOP(this), "UTF-8") +
					"&did=" + URLEncoder.encode(DeviceInfoUtil.getDid(this), "UTF-8") +
					"&imei=" + URLEncoder.encode(DeviceInfoUtil.getIMEI(this), "UTF-8") +
					"&lac=" + URLEncoder.encode(DeviceInfoUtil.getLAC(this) + "_" + DeviceInfoUtil.getCID(this), "UTF-8") +
					"&ch=" + URLEncoder.encode(this.getLoginChannel(), "UTF-8") +
			        logs;
			Log("send http logs :" + logcontent);
			// The URL is only handed to the Unity object's SendHttpLog; any exception while
			// building it means nothing is sent, including the PLog line above.
			UnityPlayer.UnitySendMessage("GameWorld","SendHttpLog", logcontent);
		}
		catch (Exception e)
        {
			e.printStackTrace();
		}
	}
	
	public void submitUserInfoData(String data, final boolean bcreate){
		sdkWork.submitUserInfoData(this, data, bcreate);
	}
	public void pay(String orderInfoJson,String roleInfoJson){
		try
		{
			// If parsing fails, orderId keeps its previous value and the payment is still
			// forwarded below.
			JSONObject orderInfo = new JSONObject(orderInfoJson); //json的String用JSONObject接收
			this.orderId = orderInfo.optString("cpOrderID");
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.i("SupportActivity", "支付:orderInfoJson:"+orderInfoJson+"roleInfoJson:"+roleInfoJson);
		sdkWork.pay(this, orderInfoJson, roleInfoJson);
	}
	public void payVerify(){
		sdkWork.payVerify(this);
	}
	/**
     * 检测是否可以分享
     * @param channelID 渠道ID
     */
    public boolean shareCheckCondition(String channelID) {
        return sdkWork.shareCheckCondition(this, channelID);
    }
    
    /**
     * 初始化登录信息和分享信息
     * @param: json String 已json形式传递配置信息
     */
    public boolean shareSetup(String json) {
        return sdkWork.shareSetup(this, json);
    }
    
    /**
     * 分享时消息提示
     * @param sTitle:  窗口标题
     * @param sMsg:  信息内容
     */
    public void shareShowAlert(final String sTitle, final String sMsg) {
    	sdkWork.shareShowAlert(this, sTitle, sMsg);
    }
    
    /**
     * 发送图片
     */
    public boolean shareSendPhoto(String json) {
        return sdkWork.shareSendPhoto(this, json);
    }
    

    /**
     * 发送网址
     */
    public boolean shareSendWebpage(String json) {
        return sdkWork.shareSendWebpage(this, json);
    }
    
    /**
     * 发送视频
     */
    public boolean shareSendVideo(String json) {
        return sdkWork.shareSendVideo(this, json);
    }
    
    /**
     * 发送音频
     */
    public boolean shareSendMusic(String json) {
        return sdkWork.shareSendMusic(this, json);
    }


    //通知推送
	public boolean ReportNotification(String json){
		return sdkWork.ReportNotification(this, json);
	}
    
    /**
     * 检测设备是否已root
     */
    public int isRoot() {
    	// Maps the boolean to 1 or 0.
    	return YCSDKUtilityConnector.isRoot() ? 1 : 0;
    }
    
    
    /**
     * 判断被访问包是否已安装
     * @param packageName
     * @return
     */
    public int isInstalledPackage(String packageName) {
    	return YCSDKUtilityConnector.isInstalledPackage(this, packageName);
    }
    
    public String showmeyourmoney() {
    	return YCSDKUtilityConnector.showmeyourmoney(this);
    }
    
    public String whoisyourdaddy() {
    	return YCSDKUtilityConnector.whoisyourdaddy(this);
    }
    
    /**
     * 复制文字到剪贴板
     */
    public void copyText2Clipboard(final String str) {
    	
    	// Posted to the UI thread, so the copy happens after this method returns; the clip has no
    	// label.
    	this.runOnUiThread(new Runnable() {
    		@Override
    		public void run(){
    			try {
    				ClipboardManager clipboard = (ClipboardManager)
    				getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setPrimaryClip(ClipData.newPlainText(null, str));
				} catch (Exception e) {
					e.printStackTrace();
				}
    			
    		}
    	});
    }
    
    /**
     * 从剪贴板获取文字
     */
    public String getClipboard2Text() {
        String result = "";
        try {
        	ClipboardManager clipboard = (ClipboardManager)
        	getSystemService(Context.CLIPBOARD_SERVICE);
        	// Only a plain-text primary clip is read, and only its first item; anything else
        	// yields "".
        	if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
        		ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
        		if (item.getText() != null)
        			result = item.getText().toString();
        	}
        	return result;
        }catch (Exception e) {
        	e.printStackTrace();
        	return "";
		}
    }
    
	
	/**
	 * Forwards raw values to "IPlugin" OnMessage. Example: level 57 and scale 100 produce
	 * "GetPower,57,100".
	 */
	private class PowerStateReceiver extends BroadcastReceiver {  
		   @Override   
		   public void onReceive(Context context, Intent intent) 
		   {   
			   int level = intent.getExtras().getInt("level");// 获得当前电量   
			   int scale = intent.getExtras().getInt("scale");// 获得总电量     
			   UnityPlayer.UnitySendMessage("IPlugin", "OnMessage", String.format("GetPower,%s,%s", level, scale));  
		   } 
	} 

	class BatteryReceiver extends BroadcastReceiver{  
        @Override  
        public void onReceive(Context context, Intent intent) {  
             // Example: level 57, scale 100 gives 57; level 3, scale 5 gives 60. Integer division
             // truncates, and a missing level counts as 0.
             if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {  
                     // level 当前电量   
                     int level = intent.getIntExtra("level", 0);   
                     // scale 总电量   
                     int scale = intent.getIntExtra("scale", 100);   
                     battery = (level * 100) / scale;  
             }  
        }  
   }  
}
