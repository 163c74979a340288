/*
 * Carries out SupportActivity's channel-specific requests: sign-in and payment through ChannelSdk,
 * account and role events to DataCollectManager, share and push through their connectors, and web
 * pages through YCWebViewConnector. init must run first, because it stores the activity that
 * syncVar writes to. Login state lives in mUid, mToken and mResult and is copied into the activity
 * by syncVar after every change. mLogout and mChangeAccount are one-shot flags that hasLogout and
 * hasChangeAccount read and reset. Most methods turn JSON or plugin exceptions into "", false or a
 * failure message instead of throwing.
 */
package com.obvator.androidsupport;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.channelsdk.ChannelSdk;
import com.unity3d.player.UnityPlayer;
import com.obvator.androidsupport.entity.PayPipe;
import com.obvator.androidsupport.notification.NotificationConnector;
import com.obvator.androidsupport.oaid.Oaid;
import com.obvator.androidsupport.share.YCShareConnector;
import com.obvator.sdkhelper.support.datacollect.DataCollectManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel glue for SupportActivity: sign-in and billing through the channel SDK, data platforms,
 * share, push and web pages. Results go to Unity as "GameWorld.CallluaCallBack" with "Name|1;payload".
 */
public class SDKWork {

	private static final String TAG = "SDKWork";

	private SupportActivity mActivity;
	/**
	 * Set by init and only written to the log by login.
	 */
	private String mPullupInfo = "";
	private String mUid = "";
	private String mToken = "";
	/**
	 * After a login succeeds, this holds JSON with uid, token and channel; clearLogin resets it to
	 * "".
	 */
	private String mResult = "";
	/**
	 * Set by onLoginCancelCallBack and cleared by the next hasLogout call.
	 */
	private boolean mLogout = false;
	private boolean mChangeAccount = false;

	/**
	 * Every result for the game goes through here, to Unity object GameWorld, method
	 * CallluaCallBack.
	 */
	private static void sendToLua(String msg) {
		UnityPlayer.UnitySendMessage("GameWorld", "CallluaCallBack", msg);
	}

	/**
	 * A failure to initialise sharing is logged and swallowed, so notifications, the PayPipe start
	 * step and the first permission request still run. The permission request comes last.
	 */
	public void init(SupportActivity a, String pullupInfo) {
		mActivity = a;
		mPullupInfo = pullupInfo;
		try {
			YCShareConnector.initialize(a, a);
		} catch (Exception e) {
			Log.e(TAG, "YCShareConnector.initialize failed. ex=" + e);
		}
		NotificationConnector.init(a);
		PayPipe.inst().next(a, a.getPackageName(), a.getLoginChannel(), new PayPipe.Params_Start());
		a.requestFirstPermissions();
	}

	// -----------------------------------------------------------------------
	// 生命周期

	public void onStart(SupportActivity a) {
	}

	public void onRestart(SupportActivity a) {
	}

	public void onStop(SupportActivity a) {
	}

	public void onDestroy(SupportActivity a) {
	}

	public void onResume(SupportActivity a) {
		DataCollectManager.getInstance().onResume();
	}

	public void onPause(SupportActivity a) {
		DataCollectManager.getInstance().onPause();
	}

	public void onNewIntent(SupportActivity a, Intent intent) {
		YCShareConnector.onNewIntent(intent);
	}

	public void onActivityResult(SupportActivity a, int requestCode, int resultCode, Intent data) {
		YCShareConnector.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The data platforms are started here, after the first permission request has been answered,
	 * and not in init.
	 */
	public void onInitAfterGetPermissionSuc(SupportActivity a, int requestCode, String[] permissions, int[] grantResults) {
		DataCollectManager.getInstance().initDataSDK(a);
	}

	public void onRequestPermissionsResult(SupportActivity a, int requestCode, String[] permissions, int[] grantResults) {
		DataCollectManager.getInstance().onRequestSdkPermissionsResult(requestCode, permissions, grantResults);
	}

	// 本渠道首次权限申请受24小时限制
	public boolean isFirstPermissionShowLimit() {
		return true;
	}

	// -----------------------------------------------------------------------
	// 登录

	public void syncVar() {
		// The uid goes into both m_uid and result_uid. This is called after each change to the
		// login fields, as the login success path and clearLogin do.
		mActivity.m_uid = mUid;
		mActivity.m_sid = mToken;
		mActivity.m_result = mResult;
		mActivity.result_uid = mUid;
	}

	public void login(final SupportActivity a, String info) {
		Log.i(TAG, "login info:" + info + " pullupInfo:" + mPullupInfo);
		// info only goes to the log; ChannelSdk.login is called the same way for every info value.
		ChannelSdk.login(a, new ChannelSdk.LoginListener() {
			@Override
			public void onLoginSuccess(String uid, String token) {
				try {
					// If building the JSON throws, mResult keeps its previous value, but the uid
					// and token are still stored and the message is still sent.
					mResult = new JSONObject().put("uid", uid).put("token", token).put("channel", a.getLoginChannel()).toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mUid = uid;
				mToken = token;
				syncVar();
				// Example message:
				// LoginSdkBackMsg|1;{"uid":"u1","token":"t1","channel":"bilibili"}, where the
				// channel comes from the activity.
				sendToLua("LoginSdkBackMsg|1;" + mResult);
			}

			@Override
			public void onLoginFailed(String reason) {
				Log.e(TAG, "login failed: " + reason);
				// A failure carries no payload, only the 0 status.
				sendToLua("LoginSdkBackMsg|0");
			}
		});
	}

	public void showLoginView(SupportActivity a) {
		login(a, "");
	}

	private void clearLogin(SupportActivity a) {
		ChannelSdk.logout(a);
		mUid = "";
		mToken = "";
		mResult = "";
		syncVar();
	}

	public void changeAccount(SupportActivity a) {
		// The old session is logged out and cleared first. The flag is set before the new login
		// starts, so hasChangeAccount reports true even if that login fails.
		clearLogin(a);
		mChangeAccount = true;
		login(a, "");
	}

	public void OnLoginCallBack(SupportActivity a, String type, String typeDefault) {
		// A null or empty type falls back to typeDefault. Either way, the value only reaches
		// login's log line.
		login(a, (type == null || type.isEmpty()) ? typeDefault : type);
	}

	public void onLoginCancelCallBack(SupportActivity a) {
		// Clears the session and raises the logout flag, which the game sees once through
		// hasLogout.
		clearLogin(a);
		mLogout = true;
	}

	public boolean hasLogout() {
		// Read-and-clear: a second call returns false until the next cancel.
		boolean ret = mLogout;
		mLogout = false;
		return ret;
	}

	public boolean hasChangeAccount() {
		boolean ret = mChangeAccount;
		mChangeAccount = false;
		return ret;
	}

	// -----------------------------------------------------------------------
	// 统计

	public void RegisterStatisticsSDK(String account) {
		DataCollectManager.getInstance().registerAccount(account);
	}

	public void LoginStatisticsSDK(String account) {
		DataCollectManager.getInstance().loginAccount(account);
	}

	/**
	 * The PostInfo methods are aliases of the Register and Login statistics calls.
	 */
	public void PostInfoStatisticsRegister(String account) {
		RegisterStatisticsSDK(account);
	}

	public void PostInfoStatisticsLogin(String account) {
		LoginStatisticsSDK(account);
	}

	// A plugin that is not initialised yet may throw; the caller expects a string.
	private String deviceId(String plugin) {
		try {
			return DataCollectManager.getInstance().getDeviceId(plugin);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public String GetStatisticsSDKID(SupportActivity a) {
		// GetStatisticsSDKID and getSolardid both return the reyunsolar id; getTdid returns the
		// gravity id.
		return deviceId("reyunsolar");
	}

	public String getSolardid(SupportActivity a) {
		return deviceId("reyunsolar");
	}

	public String getTdid(SupportActivity a) {
		return deviceId("gravity");
	}

	public void submitUserInfoData(SupportActivity a, String json, boolean create) {
		try {
			JSONObject role = new JSONObject(json);
			// When create is true, createRole gets serverID, serverName and gameRoleName;
			// otherwise updateLevel gets gameRoleLeve. optString turns missing keys into "" and
			// numbers into text, so 5 becomes "5". Input that isn't JSON reports nothing.
			if (create)
				DataCollectManager.getInstance().createRole(role.optString("serverID"), role.optString("serverName"), role.optString("gameRoleName"));
			else
				DataCollectManager.getInstance().updateLevel(role.optString("gameRoleLeve"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// -----------------------------------------------------------------------
	// 支付

	public void pay(final SupportActivity a, String orderJson, String roleJson) {
		Log.i(TAG, "pay order:" + orderJson + " role:" + roleJson);
		try {
			JSONObject order = new JSONObject(orderJson);
			final String cpOrderID = order.optString("cpOrderID");
			// optInt gives 0 when the key is missing. The PayPipe step below divides by 100 in
			// integer arithmetic, so 650 becomes 6 and 99 becomes 0.
			final int amount = order.optInt("amount");
			final String feeType = order.optString("fee_type");
			// The callback reports the game's cpOrderID, not the channel's orderId, e.g.
			// PaySdkBackMsg|1;cp123.
			ChannelSdk.pay(a, cpOrderID, amount, order.optString("goodsName"), (orderId, paid) -> {
				sendToLua("PaySdkBackMsg|" + (paid ? 1 : 0) + ";" + cpOrderID);
				// Only paid orders are passed on to PayPipe.
				if (paid)
					PayPipe.inst().next(a, a.getPackageName(), a.getLoginChannel(), new PayPipe.Params_Pay(amount / 100, cpOrderID, feeType));
			});
		} catch (JSONException e) {
			e.printStackTrace();
			// Order JSON that cannot be parsed sends a failure with an empty order id,
			// "PaySdkBackMsg|0;".
			sendToLua("PaySdkBackMsg|0;");
		}
	}

	public void payVerify(SupportActivity a) {
		// Checks the activity's current orderId with the channel and echoes it back with 1 or 0.
		sendToLua("PaySdkBackMsg|" + (ChannelSdk.queryOrder(a, a.orderId) ? 1 : 0) + ";" + a.orderId);
	}

	// -----------------------------------------------------------------------
	// 退出

	public void showExitView(final SupportActivity a) {
		// The dialog is built on the UI thread, so this can be called from any thread. The
		// negative button has no listener and only dismisses the dialog.
		a.runOnUiThread(() -> new AlertDialog.Builder(a)
				.setTitle("退出游戏")
				.setMessage("确定要退出游戏吗？")
				.setPositiveButton("确定", (dialog, which) -> exit(a))
				.setNegativeButton("取消", null)
				.create()
				.show());
	}

	public void exit(SupportActivity a) {
		// The exit event is reported before the activity finishes, because killProcess ends the
		// process at once.
		DataCollectManager.getInstance().onExitApp();
		a.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// -----------------------------------------------------------------------
	// 高级功能

	public void advanceFeatures(SupportActivity a, String json) {
		try {
			String type = new JSONObject(json).optString("type");
			// Types other than these three, and empty types, are ignored without a message.
			if ("closewebpage".equals(type))
				YCWebViewConnector.closeWebPage();
			else if ("cleanwebcache".equals(type))
				YCWebViewConnector.cleanCache(a);
			else if ("cleannotification".equals(type))
				NotificationConnector.clean(a);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String advanceFeaturesRet(String json) {
		try {
			// Only type "oaid" returns a value; any other type, or input that isn't JSON, gives
			// "".
			if ("oaid".equals(new JSONObject(json).optString("type")))
				return Oaid.Get();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public void reportDeviceInfo(String json) {
		DataCollectManager.getInstance().customEvent(json);
	}

	public void openWebPage(SupportActivity a, String json) {
		YCWebViewConnector.openWebPage(a, json);
	}

	// -----------------------------------------------------------------------
	// 分享

	public boolean shareCheckCondition(SupportActivity a, String channelID) {
		try {
			// Any exception from the share connector is turned into false here and in the other
			// share methods.
			return YCShareConnector.yc_share_check_condition(channelID);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean shareSetup(SupportActivity a, String json) {
		try {
			return YCShareConnector.yc_share_setup(json);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void shareShowAlert(SupportActivity a, final String title, final String msg) {
		// The alert is shown from the UI thread, whatever thread the caller is on.
		a.runOnUiThread(() -> YCShareConnector.yc_share_show_alert(title, msg));
	}

	public boolean shareSendPhoto(SupportActivity a, String json) {
		try {
			return YCShareConnector.yc_share_send_photo(json);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean shareSendWebpage(SupportActivity a, String json) {
		try {
			return YCShareConnector.yc_share_send_webpage(json);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean shareSendVideo(SupportActivity a, String json) {
		try {
			return YCShareConnector.yc_share_send_video(json);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean shareSendMusic(SupportActivity a, String json) {
		try {
			return YCShareConnector.yc_share_send_music(json);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// -----------------------------------------------------------------------
	// 推送

	public boolean ReportNotification(SupportActivity a, String json) {
		try {
			// A JSONException from the connector is reported as false.
			return NotificationConnector.ReportNotificationID(a, json);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
}
