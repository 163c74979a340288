/*
 * Bridges the app's IDataCollectManager callbacks to the Gravity Engine analytics SDK. initDataSDK
 * reads settings from app metadata, builds a GEConfig, starts the SDK and keeps the returned
 * instance in a field. registerAccount, loginAccount, payReport and getDeviceId all go through
 * that field, so they only work after initDataSDK has reached setupAndStart. The other callbacks
 * are left empty.
 */
package com.obvator.plugin_data.gravity;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import cn.gravity.android.GEConfig;
import cn.gravity.android.GravityEngineSDK;
import cn.gravity.android.InitializeCallback;
import cn.gravity.android.utils.GELog;

import com.obvator.sdkhelper.support.base.AppConfig;
import com.obvator.sdkhelper.support.datacollect.IDataCollectManager;
import com.obvator.sdkhelper.support.utils.DeviceInfoUtil;
import com.obvator.sdkhelper.support.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class IDataCollectManagerImpl implements IDataCollectManager {

    /**
     * Null until initSdk reaches setupAndStart, and stays null if an exception is thrown before
     * that point.
     */
    private GravityEngineSDK gravityEngineSDKInstance;
    private static String TAG = "GravityEngineSDK";
    private Activity mActivity;

    @Override
    public void initDataSDK(Activity mActivity) {
        this.mActivity = mActivity;
        try {
            initSdk(mActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSdk(Activity activity) {
        try {
            // 是否开启日志，true 开启控制台日志，false 关闭控制台日志
            boolean IS_DEBUG = AppConfig.getMeteDataBoolean(activity, "IS_DEBUG");
            // The IS_DEBUG metadata flag switches Gravity console logging on or off for the whole
            // SDK.
            GELog.setEnableLog(IS_DEBUG);

            // 你的项目应用id
            String appId = AppConfig.getMeteDataString(activity, "gravityAccessToken");
            //channel值是渠道校验码
            String channel = String.valueOf(AppConfig.getMeteDataInt(activity, "channel"));
            // The config is keyed by the gravityAccessToken value read above. The same appId is
            // passed again to initialize below.
            GEConfig gravityCGGameConfig = GEConfig.getInstance(activity, appId);

            //以下设置用于补充trackingId获取失败的情况
            gravityCGGameConfig.enableAndroidId(true);
            // These switches let the SDK fall back to device identifiers when no tracking ID can
            // be obtained.
            gravityCGGameConfig.enableOAID(true);
            gravityCGGameConfig.enableIMEI(true);
            gravityCGGameConfig.enableMAC(true);

            //获取自建ID
            String ID =  DeviceInfoUtil.GetDistinctId();

            //t11 游戏无自建ID时，按 AndroidID、OAID 的顺序取客户端ID
            if (TextUtils.isEmpty(ID) && "t11".equals(AppConfig.getGame()) ) {
                gravityCGGameConfig.setClientIdPriorityOrder(new ArrayList<GEConfig.ClientIdType>(Arrays.asList(GEConfig.ClientIdType.CLIENTID_ANDROID_ID, GEConfig.ClientIdType.CLIENTID_OAID)));
            }

            // setupAndStart comes before initialize because initialize is called on the instance
            // it returns. The instance is stored even if the later initialize call fails.
            gravityEngineSDKInstance = GravityEngineSDK.setupAndStart(gravityCGGameConfig);
            // A null self-built ID is sent as an empty string. Both callbacks only log, so a
            // failed initialize changes no state here and the event methods keep calling the
            // instance.
            gravityEngineSDKInstance.initialize(appId, ID == null ? "" : ID, "", channel, new InitializeCallback() {
                @Override
                public void onFailed(String message,JSONObject initResultProperties){
                    LogUtils.d(TAG,"initialize failed "+message);
                }

                @Override
                public void onSuccess(JSONObject initParams, JSONObject initResultProperties){
                    LogUtils.d(TAG,"initialize success");
                }
            },true);


        } catch (Exception e) {
            // Any failure in the steps above is logged and swallowed. initDataSDK cannot tell
            // whether setup succeeded.
            LogUtils.e(TAG, "initAfterGetPermissionSuc: reyun init failed. ex=" + e.getMessage());
        }
    }

    @Override
    public void applicationInitSdk(Application application) {
        //初始化放在initDataSDK 方法中添加
    }

    @Override
    public void registerAccount(String userid) {
        // The userid argument is ignored, because the register event is tracked with no arguments.
        // A null instance raises an exception, which is printed and swallowed.
        try {
            //上报注册事件
            gravityEngineSDKInstance.trackRegisterEvent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loginAccount(String userid) {
        LogUtils.e(TAG, "loginAccount ");
        try {
            // As in registerAccount, userid is not passed on, and the call fails quietly if the
            // SDK was never started.
            gravityEngineSDKInstance.trackLoginEvent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createRole(String playerId, String RoleId,String ServerId) {
        //新角色创建接口，不做上报
    }

    @Override
    public void updateLevel(String playerInfo) {
        //玩家升级接口，不做上报
    }

    @Override
    public void payReport(String payInfo) {
        LogUtils.i(TAG, "payReport: "+payInfo);
        try {
            // payInfo must be a JSON object string, otherwise the parse throws and the catch below
            // swallows it. Keys that are missing become "" or 0 through optString and optInt.
            JSONObject jsObject = new JSONObject(payInfo);

            /**
             * 支付订单ID
             */
            String paymentId = jsObject.optString("payid");
            /**
             * 支付渠道 微信，支付宝，苹果支付等
             */
            String payType = jsObject.optString("paytype");
            /**
             * 支付货币 USD CNY
             */
            String currencyType = jsObject.optString("currency");
            /**
             * 支付数额
             * 如充值1美元，充值金额设置为 1*100 =100分
             * 充值2元人民币，充值金额设置为 2*100 =200分
             */
            int orderAmount = jsObject.optInt("fee");
            /**
             * 货币类型 赋石 金币
             */
            String currencyKind = jsObject.optString("product");
            String productId = jsObject.optString("product_id");

            // fee is passed unconverted in the smallest currency unit, so a fee of 100 is reported
            // as 100.
            gravityEngineSDKInstance.trackPayEvent(orderAmount,currencyType,paymentId,currencyKind,payType);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void customEvent(String eventInfo) {
        //无自定义接口
    }

    @Override
    public void onExitApp() {
        //无对应接口
    }


    @Override
    public String getDeviceId() {
        // Unlike the event methods, this call has no try-catch. If the SDK was never started, the
        // exception reaches the caller.
        return gravityEngineSDKInstance.getCurrentClientId();
    }

    @Override
    public void onResume() {
        //无对应接口
    }

    @Override
    public void onPause() {
        //无对应接口
    }

    @Override
    public void onRequestSdkPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //无对应接口
    }
}
