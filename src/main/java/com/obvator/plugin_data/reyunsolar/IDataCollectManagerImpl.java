/*
 * Bridges the app's IDataCollectManager callbacks to the Solar Engine SDK, reached through the
 * SolarEngineManager singleton. initDataSDK runs initSdk once, guarded by isInit. initSdk
 * pre-initializes the SDK, builds a config with or without logging, requests initialization, sets
 * the channel and marks the flag. Register, login and purchase events are wrapped in SDK event
 * models. Purchase amounts are converted from fen to yuan with changeF2Y. The other callbacks are
 * left empty.
 */
package com.obvator.plugin_data.reyunsolar;

import android.app.Activity;
import android.app.Application;

import com.reyun.solar.engine.OnInitializationCallback;
import com.reyun.solar.engine.SolarEngineConfig;
import com.reyun.solar.engine.SolarEngineManager;
import com.reyun.solar.engine.infos.SELoginEventModel;
import com.reyun.solar.engine.infos.SEPurchaseEventModel;
import com.reyun.solar.engine.infos.SERegisterEventModel;
import com.obvator.sdkhelper.support.base.AppConfig;
import com.obvator.sdkhelper.support.datacollect.IDataCollectManager;
import com.obvator.sdkhelper.support.utils.LogUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONObject;

public class IDataCollectManagerImpl implements IDataCollectManager {

    /**
     * Set true once initSdk finishes without throwing. It is reset to false when the init callback
     * reports a nonzero code, so the next initDataSDK call tries again.
     */
    private boolean isInit = false;
    private static String TAG = "ReYunSolarSDK";
    private Activity mActivity;

    @Override
    public void initDataSDK(Activity mActivity) {
        this.mActivity = mActivity;

        // mActivity is updated before this check, so repeat calls still replace the stored
        // activity even when setup is skipped.
        if(isInit) {
            return;
        }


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
            // 你的项目应用id
            String appId = AppConfig.getMeteDataString(activity, "reyunAppKey");

            // preInit takes the same app key and runs before initialize.
            SolarEngineManager.getInstance().preInit(activity, appId);

            //channel值是渠道校验码
            String channel = String.valueOf(AppConfig.getMeteDataInt(activity, "channel"));

            SolarEngineConfig config;
            // logEnabled() is added to the builder only when the IS_DEBUG metadata flag is true.
            if (IS_DEBUG) {
                config = new SolarEngineConfig.Builder().logEnabled().build();
            } else {
                config = new SolarEngineConfig.Builder().build();
            }

            SolarEngineManager.getInstance().initialize(activity, appId, config, new OnInitializationCallback() {
                @Override
                public void onInitializationCompleted(int code) {
                    //sdk初始化(int code)结果回调: 0=成功，非0=失败；
                    if (code == 0) {
                        LogUtils.d(TAG, "initialize: solar init success");
                    } else {
                        LogUtils.e(TAG, "initialize: solar init failed. code=" + code);
                        // Clearing the flag here is what allows a failed init to be retried by a
                        // later initDataSDK call.
                        isInit = false;
                    }
                }
            });
            /**
             * 设置渠道。
             *channel值是渠道校验码
             */
            SolarEngineManager.getInstance().setChannel(channel);
            // If anything above throws, execution jumps to the catch and the flag stays false.
            isInit = true;
        } catch (Exception e) {
            LogUtils.e(TAG, "initAfterGetPermissionSuc: reyun init failed. ex=" + e.getMessage());
        }
    }
    @Override
    public void applicationInitSdk(Application application) {
        //初始化放在initDataSDK 方法中添加
    }

    @Override
    public void registerAccount(String userid) {
        try {
            //上报注册事件
            JSONObject jsonObject = new JSONObject();
            // The login channel from AppConfig is used as the registration type. The status is
            // fixed to "success" and the custom properties are empty.
            String loginchannel = AppConfig.getLoginChannel();
            SERegisterEventModel seRegisterEventModel = new SERegisterEventModel(loginchannel, "success", jsonObject);
            SolarEngineManager.getInstance().trackAppRegister(seRegisterEventModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loginAccount(String userid) {
        LogUtils.e(TAG, "loginAccount ");
        try {
            JSONObject jsonObject = new JSONObject();
            String loginchannel = AppConfig.getLoginChannel();
            // The account ID is set with login(userid) before the login event is tracked, so the
            // event goes with that user.
            SolarEngineManager.getInstance().login(userid);
            SELoginEventModel seLoginEventModel = new SELoginEventModel(loginchannel, "success", jsonObject);
            SolarEngineManager.getInstance().trackAppLogin(seLoginEventModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createRole(String playerId, String RoleId,String ServerId) {
        //不做上报
    }

    @Override
    public void updateLevel(String playerInfo) {
        //不做上报
    }

    @Override
    public void payReport(String payInfo) {
        LogUtils.i(TAG, "payReport: "+payInfo);
        try {
            // A malformed payInfo throws here and is swallowed below. Missing keys become "" or 0.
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
            double orderAmount = changeF2Y(jsObject.optInt("fee"));
            /**
             * 货币类型 赋石 金币
             */
            String currencyKind = jsObject.optString("product");
            String productId = jsObject.optString("product_id");
            // A missing count key gives a quantity of 0.
            int quantity = jsObject.optInt("count");

            JSONObject jsondict = new JSONObject();
            // orderAmount is already in yuan at this point. For example, a fee of 199 is sent as
            // 1.99, together with the currency, pay type, product ID and product name read above.
            SEPurchaseEventModel sePurchaseEventModel = new SEPurchaseEventModel(paymentId, orderAmount, currencyType, payType, productId, currencyKind, quantity, 1, "", jsondict);
            SolarEngineManager.getInstance().trackPurchase(sePurchaseEventModel);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    // 分转元，保留两位小数
    private double changeF2Y(Number amount) {
        // payReport passes a boxed int, so this guard only matters for other callers.
        if (amount == null) {
            return 0;
        }
        // longValue() drops any fractional part before dividing.
        BigDecimal bigDecimal = BigDecimal.valueOf(amount.longValue());
        // Whole fen divided by 100 at scale 2 is always exact, so HALF_UP never changes the
        // result. For example, 5 becomes 0.05 and 1999 becomes 19.99.
        return bigDecimal.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).doubleValue();
    }

    @Override
    public void customEvent(String eventInfo) {
        //不做上报
    }

    @Override
    public void onExitApp() {
        //不做上报
    }


    @Override
    public String getDeviceId() {
        // Reads the distinct ID straight from the singleton, with no isInit check.
        return SolarEngineManager.getInstance().getDistinctId();
    }

    @Override
    public void onResume() {
        //不做上报
    }

    @Override
    public void onPause() {
        //不做上报
    }

    @Override
    public void onRequestSdkPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //不做上报
    }
}
