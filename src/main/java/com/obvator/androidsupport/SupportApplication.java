/*
 * Application subclass that tracks whether a SupportActivity is on screen by counting its resumes
 * and pauses through a lifecycle listener. At startup it sets up crash reporting, logs the
 * large-heap limit and, when enabled, initializes the data-collection manager. Several getters
 * read values from the manifest meta-data with fixed fallbacks, and sendHttpLog combines them with
 * device details into a GET query. That query is sent on a new background thread.
 */
package com.obvator.androidsupport;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.obvator.sdkhelper.support.base.AppConfig;
import com.obvator.sdkhelper.support.datacollect.DataCollectManager;
import com.obvator.sdkhelper.support.utils.LogUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class SupportApplication extends Application {

    //Activity 生命周期监听器回调
    class ActivityLifeCycleMonitor implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            Log.i("ApplicationLifeCycle", "Activity Create " + activity.toString());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.i("ApplicationLifeCycle", "Activity Started " + activity.toString());
        }

        /**
         * Each resume of a SupportActivity raises the shared count that isApplicationForground
         * reads.
         */
        @Override
        public void onActivityResumed(Activity activity) {
            Log.i("ApplicationLifeCycle", "Activity resumed " + activity.toString());
            String actString = activity.toString();
            // This relies on the default toString form "package.Class@hash". For example,
            // "com.obvator.androidsupport.SupportActivity@1a2b" gives "SupportActivity". A toString
            // lacking '.' or '@' makes substring throw.
            String activityName = actString.substring(actString.lastIndexOf(".") + 1, actString.lastIndexOf("@"));
            Log.i("SupportApplication",activityName);
            // Only a class whose simple name is exactly SupportActivity is counted. A subclass
            // such as TestActivity yields "TestActivity" and leaves the count unchanged.
            if(activityName.equals("SupportActivity")) {
                _activityCount++;
            }
            Log.i("_activityCount",""+_activityCount);
        }

        /**
         * Undoes the matching resume. For example, resume then pause takes the count from 0 to 1
         * and back to 0.
         */
        @Override
        public void onActivityPaused(Activity activity) {
            Log.d("ApplicationLifeCycle", "Activity paused "+activity.toString());
            String actString = activity.toString();
            String activityName = actString.substring(actString.lastIndexOf(".") + 1, actString.lastIndexOf("@"));
            Log.i("SupportApplication",activityName);
            if(activityName.equals("SupportActivity")) {
                _activityCount--;
            }
            Log.i("_activityCount",""+_activityCount);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.d("ApplicationLifeCycle", "Activity stopped");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.d("ApplicationLifeCycle", "Activity save instance "+activity.toString());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.d("ApplicationLifeCycle", "Activity destory "+activity.toString());
        }
    }

    /**
     * Registering in the constructor puts the listener in place before any activity is created, so
     * no resume goes uncounted.
     */
    public SupportApplication() {
        registerActivityLifecycleCallbacks(new ActivityLifeCycleMonitor());//Activity 生命周期监听器回调
    }

    /**
     * True while at least one SupportActivity sits between resume and pause. For example, the
     * count is 1 after a resume and 0 after the following pause.
     */
    public boolean isApplicationForground()
    {
        return _activityCount > 0;
    }

    /**
     * Changed only by the lifecycle callbacks above, which Android delivers on the main thread.
     */
    int      _activityCount = 0;


    @Override
    public void onCreate() {
        Log.i("Unity", this.hashCode() + ",SupportApplication onCreate1");
        // Crash reporting is initialized before super.onCreate and before the remaining startup
        // steps run.
        CrashReport.initCrashReport(getApplicationContext());
        super.onCreate();

        // getLargeMemoryClass exists from API 11 (Honeycomb), hence the version check; the value
        // is only logged.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB){
            ActivityManager manager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
            String largeMemory = "current android devices largeHeap memory is: "+manager.getLargeMemoryClass();
            Log.d("Unity", largeMemory);
        }

        // AppConfig gets its context before isDebug is read. Plugins are initialized before the
        // SDK init call. Any exception here is logged, so startup continues without data
        // collection.
        try {
            AppConfig.setContext(this);
            LogUtils.setDebugLogModel(AppConfig.isDebug());
            if (enableDataCollect()) {
                DataCollectManager.getInstance().initPlugins(this);

                DataCollectManager.getInstance().applicationInitSdk(this);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "onCreate: DataCollectManager ERROR"+e);
        }
    }

    /**
     * Reads the integer meta-data "YvImSdkAppId" and returns it as text. For example, 12345 gives
     * "12345". A failed lookup, missing meta-data or a value of 0 all give "".
     */
    public String GetYvSDKAppid(){

        ApplicationInfo appInfo;
        try{
            PackageManager pm = this.getPackageManager();
            appInfo=pm.getApplicationInfo(this.getPackageName(),PackageManager.GET_META_DATA);
        }
        catch(Exception e){
            e.printStackTrace();
            return "";
        }

        if(appInfo==null || appInfo.metaData==null){
            return "";
        }
        int yvappid = appInfo.metaData.getInt("YvImSdkAppId",0);
        return yvappid==0?"":(""+yvappid);
    }

    /**
     * Builds urlPath + "?" followed by a fixed list of parameters. Every value except the integer
     * cpsid is URL-encoded as UTF-8. For example, with no "channel" meta-data the query begins
     * "cpsid=0&n=" followed by the encoded package name.
     */
    public void sendHttpLog(final String urlPath) {
        try {
            StringBuilder url = new StringBuilder(urlPath + "?");
            url.append("cpsid=").append(getCpsChannel());
            url.append("&n=").append(URLEncoder.encode(getAppPackageName(), "UTF-8"));
            url.append("&m=").append(URLEncoder.encode(DeviceInfoUtil.getModel(), "UTF-8"));
            url.append("&s=").append(URLEncoder.encode(DeviceInfoUtil.getScreenWidth(this) + "*" + DeviceInfoUtil.getScreenHeight(this), "UTF-8"));
            url.append("&os=").append(URLEncoder.encode(DeviceInfoUtil.getOSName() + "_" + DeviceInfoUtil.getOSVersion(), "UTF-8"));
            url.append("&net=").append(URLEncoder.encode(DeviceInfoUtil.GetNetworkType(this), "UTF-8"));
            url.append("&mac=").append(URLEncoder.encode(DeviceInfoUtil.getMac(), "UTF-8"));
            url.append("&op=").append(URLEncoder.encode(DeviceInfoUtil.getOP(this), "UTF-8"));
            url.append("&did=").append(URLEncoder.encode(DeviceInfoUtil.getDid(this), "UTF-8"));
            url.append("&imei=").append(URLEncoder.encode(DeviceInfoUtil.getIMEI(this), "UTF-8"));
            url.append("&lac=").append(URLEncoder.encode(DeviceInfoUtil.getLAC(this) + "_" + DeviceInfoUtil.getCID(this), "UTF-8"));
            url.append("&ch=").append(URLEncoder.encode(getLoginChannel(), "UTF-8"));
            url.append("&tdid=").append(URLEncoder.encode("", "UTF-8"));
            url.append("&solarid=").append(URLEncoder.encode("", "UTF-8"));
            // tdid and solarid are always sent empty, and build is a fixed literal.
            url.append("&build=").append(URLEncoder.encode("1.0.9", "UTF-8"));
            final String requestUrl = url.toString();
            Log.i("sendHttpLog", "send http logs :" + requestUrl);

            final HttpClient httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();
            //设置连接和读取超时
            HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
            //超时设置
            HttpConnectionParams.setSoTimeout(httpParams, 20000);
            //不允许重定向
            HttpClientParams.setRedirecting(httpParams, false);
            // The network call runs off the calling thread. Each call creates its own client and
            // thread, and shuts the client down when done.
            new Thread() {
                @Override
                public void run() {
                    try {
                        final HttpGet httpRequest = new HttpGet(requestUrl);
                        Log.i("sendHttpLog", "sendHttpLog: url: " + httpRequest.getURI());

                        httpRequest.setHeader("Content-Type",
                                "application/x-www-form-urlencoded");
                        httpRequest.setHeader("Charset", HTTP.UTF_8);
                        //获取返回响应
                        HttpResponse httpResponse = httpClient.execute(httpRequest);
                        // Only a 200 status is logged; other statuses and the response body are
                        // ignored.
                        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            Log.i("SupportActivity", "send http log HttpStatus is SC_OK");
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            }.start();

        } catch (Exception e) {
            // Any exception while building the URL or setting up the client happens before the
            // thread starts, so it is printed and no request is sent.
            e.printStackTrace();
        }

    }
    /**
     * @return 渠道
     */
    public String getLoginChannel() {
        // Same meta-data lookup as GetYvSDKAppid and getCpsChannel, with "yc" as the fallback.
        ApplicationInfo appInfo;
        try{
            PackageManager pm = this.getPackageManager();
            appInfo=pm.getApplicationInfo(this.getPackageName(),PackageManager.GET_META_DATA);
        }
        catch(Exception e){
            e.printStackTrace();
            return "yc";
        }

        if(appInfo==null || appInfo.metaData==null){
            return "yc";
        }
        // Returns "yc" when the lookup fails or the "loginsdkname" key is missing.
        return appInfo.metaData.getString("loginsdkname", "yc");
    }

    /**
     * @return packageName
     */
    public String getAppPackageName() {
        return getPackageName();
    }

    /**
     * @return cps 渠道
     */
    public int getCpsChannel() {
        // Returns 0 when the lookup fails or meta-data is absent. Bundle.getInt also gives 0 for a
        // missing "channel" key, so 0 covers every fallback. The result becomes the cpsid
        // parameter in sendHttpLog.
        ApplicationInfo appInfo;
        try{
            PackageManager pm = this.getPackageManager();
            appInfo=pm.getApplicationInfo(this.getPackageName(),PackageManager.GET_META_DATA);
        }
        catch(Exception e){
            e.printStackTrace();
            return 0;
        }

        if(appInfo==null || appInfo.metaData==null){
            return 0;
        }
        return appInfo.metaData.getInt("channel");
    }

    /**
     * Gates data collection in onCreate. It is public, so a subclass can override it to turn
     * collection off.
     */
    public boolean enableDataCollect() {
        return true;
    }


    /**
     * Tag for the data-collection error log in onCreate.
     */
    private static final String TAG = "SupportApplication";
}
