/*
 * Reports app start and payment events to a remote endpoint as JSON, then decides whether to run
 * the event's follow-up action. `next` reads identifiers from the activity on the caller's thread
 * and posts the event from a worker thread. Based on the event type, and for payments also the
 * server's reply, the worker then sends a message to `handler`, which calls `params.next()`. All
 * callers share one singleton, and therefore one handler.
 */
package com.obvator.androidsupport.entity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obvator.androidsupport.DeviceInfoUtil;
import com.obvator.androidsupport.SupportActivity;
import com.obvator.androidsupport.http.HttpUtil;
import com.obvator.sdkhelper.support.datacollect.DataCollectManager;

import org.json.JSONObject;

public class PayPipe {

    final String TAG = "PayPipe";

    /**
     * A start event whose follow-up does nothing; it exists so the server still receives a "start"
     * event.
     */
    public static class Params_Start extends Params_Base{

        public Params_Start(){
            log_type_ = "start";
        }


        @Override
        public void next() {
        }
    }


    public static class Params_Pay extends Params_Base{
        public int amount;
        public String id;
        public String currency;
        /**
         * Amount is a whole currency unit; both the report and the follow-up multiply it by 100.
         */
        public Params_Pay(int amount_, String id_, String currency_){
            amount = amount_;
            id = id_;
            currency = currency_;
            log_type_ = "pay";
        }

        @Override
        public void next() {
            try {
                // Runs on the handler's thread after the server accepts the pay event; it forwards
                // the same order id, currency and fee (amount × 100) to `DataCollectManager`.
                DataCollectManager.getInstance().payReport(new JSONObject().put("payid", id).put("currency", currency).put("fee", amount * 100).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The base type carries a null log type. Passing a bare `Params_Base` to `PayPipe.next` would
     * make the worker's switch on that null string throw, so callers should pass a subclass.
     */
    static class Params_Base{
        protected String log_type_ = null;
        public String logType() {return log_type_;}
        public void next(){
        }
    }

    final static int HANDLE_TYPE_NEXT = 1;

    /**
     * Created during class initialization, which also creates `handler`; `Handler()` binds to the
     * Looper of that thread, so `PayPipe` must first be touched on a thread that has one.
     */
    private static PayPipe instance = new PayPipe();

    private PayPipe(){
    }

    public static PayPipe inst(){
        return instance;
    }

    /**
     * Runs `next()` on the handler's Looper thread, not on the worker thread, so follow-up actions
     * never run concurrently with one another.
     */
    protected Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try{
                switch (msg.what){
                    case HANDLE_TYPE_NEXT:{
                        Params_Base params = (Params_Base)msg.obj;
                        params.next();
                    }break;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    // 触发: 启动 / 付款
    // 逻辑: 回传后回调
    public void next(Activity act, final String package_name, final String sdk_name, final Params_Base params) {

        try {

            final String did = DeviceInfoUtil.getDid(act);
            // The activity must be a `SupportActivity`. Otherwise the cast throws, the catch below
            // logs the error, and no thread is started.
            final String cpsid = Integer.toString(((SupportActivity) act).getCpsChannel());
            final String acct = ((SupportActivity) act).result_uid;
            final String oaid = DeviceInfoUtil.GetOAID(act);

            Thread t = new Thread() {
                @Override
                public void run() {

                    Boolean to_next = false;
                    // build body json data
                    JSONObject event_data = new JSONObject();
                    String log_type = params.logType();
                    // Only "pay" adds fields to `event_data`; for "start` it stays an empty
                    // object.
                    switch (log_type) {
                        case "pay":
                            try {
                                // Sent in minor units: amount 6 becomes 600.
                                event_data.put("fee", ((Params_Pay) params).amount * 100); // 付款金额，分
                                event_data.put("id",((Params_Pay) params).id);  //订单id
                                event_data.put("currency",((Params_Pay) params).currency);  //货币
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }

                    // make post json obj
                    JSONObject post_json = new JSONObject();
                    try {
                        post_json.put("project", "t11");
                        post_json.put("package", package_name);
                        post_json.put("os", "android");
                        post_json.put("sdk", sdk_name);
                        post_json.put("event_type", log_type);
                        post_json.put("did", did);
                        post_json.put("cpsid", cpsid);
                        post_json.put("acct", acct);
                        post_json.put("oaid", oaid);
                        post_json.put("event_data", event_data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // send http
                    String post_str = post_json.toString();
                    String url = "http://adv-report.example/adv/ReportLimit";
                    String parameter ="Content-Type,application/json";
                    // The reply is logged and then parsed below; a failed or non-JSON reply is
                    // handled by that parse's catch.
                    String ret = HttpUtil.httpPostString(url, post_str, parameter);
                    Log.i(TAG, "ret is :" + ret);

                    // A start event always proceeds; unrecognized types never do.
                    switch (log_type) {
                        case "start":
                            to_next = true;
                            break;

                        case "pay":
                            // The server's "ok" field overrides the local default. Amount 1 with
                            // {"ok":0} proceeds, amount 6 with {"ok":1} does not, and a reply
                            // without "ok" (or unparsable) falls back to amount ≥ 2.
                            to_next = ((Params_Pay) params).amount >= 2;
                            // the server's "ok" field, when present, decides
                            try {
                                JSONObject ret_json = new JSONObject(ret);
                                if (ret_json.has("ok")) {
                                    to_next = ret_json.getInt("ok") == 0;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }

                    // The same params object is handed to the handler, so any change the caller
                    // makes to it after calling `next` is seen by the follow-up.
                    if (to_next) {
                        Message msg = Message.obtain();
                        msg.what = HANDLE_TYPE_NEXT;
                        msg.obj = params;
                        handler.sendMessage(msg);
                    }

                }
            };
            t.start();

        } catch (Exception e) {
            Log.e(TAG, "sendData Exception = " + e.getMessage());
        }
    }

}
