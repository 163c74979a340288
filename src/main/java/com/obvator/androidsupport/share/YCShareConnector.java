/*
 * Bridges share and photo-save requests from a Unity game to the ShareToWeChat, ShareToTencent and
 * ShareToWeibo wrappers and to MediaLibrary, and reports outcomes back to the Unity object
 * "GameWorld" as "PhotoSdkBackMsg|flag;TARGET" strings, where flag is 1 or 0. initialize must run
 * first: it stores the activity and context used by every other method, reads app keys from the
 * activity's manifest meta-data, registers each wrapper and installs its result listener. Each
 * send method parses a JSON string, branches on its TARGET field, decodes any local image paths
 * into bitmaps and delegates to one wrapper. Photo-library saves on older Android may wait for a
 * storage permission grant, so paths are queued in imgPathList until the host activity forwards
 * onRequestPermissionsResult.
 */
package com.obvator.androidsupport.share;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.obvator.mobilesdk.sdk.medialibrary.MediaLibrary;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class YCShareConnector {

    private static String TAG = "YCShareConnector";
    /**
     * Set only by initialize and null before it; the dialogs, the permission request and the QQ
     * calls all use these two.
     */
    private static Activity _currentActivity = null;
    private static Context _currentContext = null;

    // 定义获取权限的请求码
    public @interface PermissionRequestCode{
        /**
         * Request code passed to requestPermissions and matched again in
         * onRequestPermissionsResult, so the two must stay the same constant.
         */
        int SAVE_PHOTO = 0x7fffffed;
    }
    /**
     * Image paths waiting for the storage permission result; filled by the dialog's enable button
     * and emptied after the result is handled, so several taps before a result queue several
     * saves.
     */
    private static ArrayList<String> imgPathList = new ArrayList<String>();
    /**
     * The host activity must forward its results here; every result goes to both the QQ and Weibo
     * wrappers, and WeChat gets none.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        ShareToTencent.handleActivityResult(requestCode, resultCode, data);
        ShareToWeibo.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Must be called before any other method here, because the statics it sets are dereferenced
     * without null checks elsewhere.
     */
    public static void initialize(final Activity currentActivity, final Context currentContext) throws PackageManager.NameNotFoundException {

        _currentActivity = currentActivity;
        _currentContext = currentContext;

        //获取配置信息。AndroidManifest的<meta-data>节点中定义的信息。
        ActivityInfo info = currentContext.getPackageManager().getActivityInfo(_currentActivity.getComponentName(), PackageManager.GET_META_DATA);
        String weibo_appkey = info.metaData.getString("WEIBO_APPKEY");
        // A leading underscore is stripped, so a manifest value written as "_12345" reaches
        // registerAppID as "12345".
        if (weibo_appkey.startsWith("_")) {
            weibo_appkey = weibo_appkey.substring(1);
        }
        
        ShareToWeibo.registerAppID(_currentContext, _currentActivity, weibo_appkey);
        ShareToWeChat.registerAppID(_currentContext, info.metaData.getString("WECHAT_APPKEY"));

        String tencent_appkey = info.metaData.getString("TENCENT_APPKEY");
        // Bundle.getString returns null when the manifest stored the value as a number, so the key
        // is then read as an int and turned back into text; a missing key reads as 0 and becomes
        // "0".
        if (tencent_appkey == null) {
            tencent_appkey = Integer.toString(info.metaData.getInt("TENCENT_APPKEY"));
        }
        ShareToTencent.registerAppID(_currentContext, tencent_appkey);

        // Each listener ignores the exception and only maps success to flag 1 or 0 followed by its
        // own target name, e.g. a failed QQ share sends "PhotoSdkBackMsg|0;TENCENT".
        ShareToTencent.setResponseListener(new ShareResponseListener() {

            @Override
            public void shareResponse(boolean success, Exception exception) {
                if (success) {
                    Log.i("ShareToTencentInit", "ShareToTencent.setResponseListener Success!");
                    UnityPlayer.UnitySendMessage("GameWorld", "CallluaCallBack", "PhotoSdkBackMsg|1;TENCENT");
                } else {
                    Log.i("ShareToTencentInit", "ShareToTencent.setResponseListener Fail! ");
                    UnityPlayer.UnitySendMessage("GameWorld", "CallluaCallBack", "PhotoSdkBackMsg|0;TENCENT");
                }
            }

        });

        ShareToWeibo.setResponseListener(new ShareResponseListener() {

            @Override
            public void shareResponse(boolean success, Exception exception) {
                if (success) {
                    Log.i("ShareToWeiboInit", "ShareToWeibo.setResponseListener Success!");
                    UnityPlayer.UnitySendMessage("GameWorld", "CallluaCallBack", "PhotoSdkBackMsg|1;WEIBO");
                } else {
                    Log.i("ShareToWeiboInit", "ShareToWeibo.setResponseListener Fail!");
                    UnityPlayer.UnitySendMessage("GameWorld", "CallluaCallBack", "PhotoSdkBackMsg|0;WEIBO");
                }
            }

        });

        ShareToWeChat.setResponseListener(new ShareResponseListener() {

            @Override
            public void shareResponse(boolean success, Exception exception) {
                if (success) {
                    Log.i("ShareToWeChatInit", "ShareToWeChat.setResponseListener Success!");
                    UnityPlayer.UnitySendMessage("GameWorld", "CallluaCallBack", "PhotoSdkBackMsg|1;WECHAT");
                } else {
                    Log.i("ShareToWeChatInit", "ShareToWeChat.setResponseListener Fail!");
                    UnityPlayer.UnitySendMessage("GameWorld", "CallluaCallBack", "PhotoSdkBackMsg|0;WECHAT");
                }
            }

        });
    }

    /**
     * Builds the dialog on the stored activity, so initialize must have run; nothing is returned
     * or reported back to Unity.
     */
    public static void yc_share_show_alert(String title, String message) {
        new AlertDialog.Builder(_currentActivity)
                .setTitle(title)
                .setMessage(message)
                .create()
                .show();
    }

    /**
     * Only WECHAT is actually checked, by asking the wrapper whether the app is installed; every
     * other target, including unknown ones, reports true.
     */
    public static boolean yc_share_check_condition(final String target) {
        if ("WECHAT".equals(target)) {
            Log.i("YCShareConnector", "call ShareToWeChat.isAppInstall");
            return ShareToWeChat.isAppInstall(_currentContext);
        }else {
            Log.i("YCShareConnector", "return default true target="+target);
            return true;
        }
    }

    /**
     * Ignores its argument and always reports success.
     */
    public static boolean yc_share_setup(String param) {
        return true;
    }

    /**
     * Throws JSONException for malformed JSON, and the cast fails if the top-level value is not an
     * object; optString yields "" for absent keys, and decodeFile then returns null, so null
     * bitmaps can reach the wrappers.
     */
    public static boolean yc_share_send_photo(String param) throws JSONException, FileNotFoundException {
        JSONObject paramJson = (JSONObject) new JSONTokener(param).nextValue();
        String target = paramJson.optString("TARGET");

        if ("WECHAT".equals(target)) {
            String imgPath = paramJson.optString("IMG_PATH");
            String previewImgPath = paramJson.optString("PERVIEW_IMG_PATH");
            String description = paramJson.optString("DESCRIPTION");
            String title  = paramJson.optString("TITLE");
            Bitmap bmp = BitmapFactory.decodeFile(imgPath);
            Bitmap prebmp = BitmapFactory.decodeFile(previewImgPath);
            // The WeChat branches return the wrapper's own result, while the QQ and Weibo branches
            // return true once the call is handed off and report the real outcome later through
            // their listeners.
            return ShareToWeChat.shareImageToSession(bmp, prebmp, description, title);
        } else if ("WECHAT_TL".equals(target)) {
            String imgPath = paramJson.optString("IMG_PATH");
            String previewImgPath = paramJson.optString("PERVIEW_IMG_PATH");
            String description = paramJson.optString("DESCRIPTION");
            String title  = paramJson.optString("TITLE");
            Bitmap bmp = BitmapFactory.decodeFile(imgPath);
            Bitmap prebmp = BitmapFactory.decodeFile(previewImgPath);
            return ShareToWeChat.shareImageToTimeline(bmp, prebmp, description, title);
        } else if ("TENCENT".equals(target)) {
            // Unlike the other branches, QQ uses getString, so a missing IMG_PATH, DESCRIPTION or
            // TITLE throws JSONException; the path is passed as text, not decoded.
            String imgPath = paramJson.getString("IMG_PATH");
            String description = paramJson.getString("DESCRIPTION");
            String title  = paramJson.getString("TITLE");
            ShareToTencent.shareImageToQQ(_currentActivity, title, description, imgPath);
            return true;
        } else if ("WEIBO".equals(target)) {
            String imgPath = paramJson.optString("IMG_PATH");
            String previewImgPath = paramJson.optString("PERVIEW_IMG_PATH");
            String description = paramJson.optString("DESCRIPTION");
            String title  = paramJson.optString("TITLE");
            Bitmap bmp = BitmapFactory.decodeFile(imgPath);
            Bitmap prebmp = BitmapFactory.decodeFile(previewImgPath);
            ShareToWeibo.shareImage(title, description, bmp, prebmp);
            return true;
        } else if ("PHOTO_LIB".equals(target)) {
            final String imagePath = paramJson.optString("IMG_PATH");
            // The check runs on every version, but the dialog is shown only below Android P when
            // the grant is missing; from P on the save proceeds directly.
            int checkPermissionResult = ContextCompat.checkSelfPermission(_currentContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P&&checkPermissionResult != PackageManager.PERMISSION_GRANTED) {
                // 显示弹窗
                new AlertDialog.Builder(_currentActivity)
                        .setTitle("权限启用请求")
                        .setMessage("为了能够使用游戏内的照片和录屏等功能，请允许游戏访问您的储存权限")
                        .setNegativeButton("启用权限", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The path is queued before the request so
                                // onRequestPermissionsResult can find it when the system answers.
                                imgPathList.add(imagePath);
                                // 无权限就去申请得到权限
                                ActivityCompat.requestPermissions((Activity) _currentContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},PermissionRequestCode.SAVE_PHOTO);
                            }
                        })
                        .setPositiveButton("暂不", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            } else {
                // 有权限，进行相应操作
                MediaLibrary.saveImageToPhotoLib(_currentContext, imagePath, "shumen", "");
                UnityPlayer.UnitySendMessage("GameWorld", "CallluaCallBack", "PhotoSdkBackMsg|1;PHOTO_LIB");
            }
            // PHOTO_LIB reports true whether the save happened now or only a dialog was shown; the
            // real outcome arrives later as a Unity message.
            return true;
        }

        return false;
    }

    // 权限请求结果
    public static void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] results){
        switch (requestCode) {
            case PermissionRequestCode.SAVE_PHOTO: {
                try {
                    // Each returned permission is checked in turn: a granted storage permission
                    // saves every queued path and sends one success message per path, while any
                    // other entry, or a grant with an empty queue, sends one
                    // "PhotoSdkBackMsg|0;PHOTO_LIB".
                    for(int i=0;i < permissions.length;i++){
                        if (imgPathList.size()>0&&(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)&&results[i] == PackageManager.PERMISSION_GRANTED)) {
                            for (String imgPath: imgPathList ) {
                                // A missing file is caught per path, so the remaining queued paths
                                // are still saved, but no failure message is sent for it.
                                try {
                                    Log.i(TAG, "Save image Success");
                                    MediaLibrary.saveImageToPhotoLib(act, imgPath, "shumen", "");
                                    UnityPlayer.UnitySendMessage("GameWorld", "CallluaCallBack", "PhotoSdkBackMsg|1;PHOTO_LIB");

                                } catch (FileNotFoundException e) {
                                    Log.i(TAG, "Save image Error has permission"+e);
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            Log.i(TAG, "Save image NoPermission");
                            UnityPlayer.UnitySendMessage("GameWorld", "CallluaCallBack", "PhotoSdkBackMsg|0;PHOTO_LIB");
                        }
                    }
                    Log.i(TAG, "imgPathList.clear");
                    // The queue is emptied whatever the outcome, so denied paths are dropped; if
                    // an exception reaches the outer catch, this line is skipped and the paths
                    // stay queued for the next request.
                    imgPathList.clear();
                }catch (Exception e){
                    Log.i(TAG, "Save image Error");
                }

                break;
            }
            default:
                break;
        }
    }

    /**
     * Same JSON contract and return rules as yc_share_send_photo; LINK_URL is the page address and
     * PERVIEW_IMG_PATH its thumbnail.
     */
    public static boolean yc_share_send_webpage(final String param) throws JSONException {
        JSONObject paramJson = (JSONObject) new JSONTokener(param).nextValue();
        String target = paramJson.optString("TARGET");

        if ("WECHAT".equals(target)) {
            String previewImgPath = paramJson.optString("PERVIEW_IMG_PATH");
            String description = paramJson.optString("DESCRIPTION");
            String title  = paramJson.optString("TITLE");
            Bitmap thumb = BitmapFactory.decodeFile(previewImgPath);
            return ShareToWeChat.shareWebpageToSession(paramJson.optString("LINK_URL"), title, description, thumb);
        } else if ("WECHAT_TL".equals(target)) {
            String previewImgPath = paramJson.optString("PERVIEW_IMG_PATH");
            String description = paramJson.optString("DESCRIPTION");
            String title  = paramJson.optString("TITLE");
            Bitmap thumb = BitmapFactory.decodeFile(previewImgPath);
            return ShareToWeChat.shareWebpageToTimeline(paramJson.optString("LINK_URL"), title, description, thumb);
        } else if ("TENCENT".equals(target)) {
            String previewImgPath = paramJson.optString("PERVIEW_IMG_PATH");
            String description = paramJson.optString("DESCRIPTION");
            String title  = paramJson.optString("TITLE");
            String linkUrl = paramJson.optString("LINK_URL");
            // QQ receives the thumbnail as a path, while the other targets get a decoded bitmap.
            ShareToTencent.shareWeblinkToQQ(_currentActivity, linkUrl, title, description, previewImgPath);
            return true;
        } else if ("WEIBO".equals(target)) {
            String previewImgPath = paramJson.optString("PERVIEW_IMG_PATH");
            String description = paramJson.optString("DESCRIPTION");
            String title  = paramJson.optString("TITLE");
            String linkUrl = paramJson.optString("LINK_URL");
            Bitmap thumb = BitmapFactory.decodeFile(previewImgPath);
            ShareToWeibo.shareLink(title, description, linkUrl, thumb);
            return true;
        }
        return false;
    }

    /**
     * Video is sent as a WeChat video message, but for QQ and Weibo the VIDEO_URL is shared as a
     * plain web link; LOW_BAND_URL is read only for WeChat.
     */
    public static boolean yc_share_send_video(String param) throws JSONException {
        JSONObject paramJson = (JSONObject) new JSONTokener(param).nextValue();
        String target = paramJson.optString("TARGET");
        if ("WECHAT".equals(target)) {
            String previewImgPath = paramJson.optString("PERVIEW_IMG_PATH");
            String description = paramJson.optString("DESCRIPTION");
            String title  = paramJson.optString("TITLE");
            String videoUrl  = paramJson.optString("VIDEO_URL");
            String lowBandUrl  = paramJson.optString("LOW_BAND_URL");
            Bitmap thumb = BitmapFactory.decodeFile(previewImgPath);
            return ShareToWeChat.shareVideoToSession(videoUrl, lowBandUrl, title, description, thumb);
        } else if ("WECHAT_TL".equals(target)) {
            String previewImgPath = paramJson.optString("PERVIEW_IMG_PATH");
            String description = paramJson.optString("DESCRIPTION");
            String title  = paramJson.optString("TITLE");
            String videoUrl  = paramJson.optString("VIDEO_URL");
            String lowBandUrl  = paramJson.optString("LOW_BAND_URL");
            Bitmap thumb = BitmapFactory.decodeFile(previewImgPath);
            return ShareToWeChat.shareVideoToTimeline(videoUrl, lowBandUrl, title, description, thumb);
        } else if ("TENCENT".equals(target)) {
            String previewImgPath = paramJson.optString("PERVIEW_IMG_PATH");
            String description = paramJson.optString("DESCRIPTION");
            String title  = paramJson.optString("TITLE");
            String videoUrl = paramJson.optString("VIDEO_URL");
            // QQ reuses the web-link share with the video address in place of the page address.
            ShareToTencent.shareWeblinkToQQ(_currentActivity, videoUrl, title, description, previewImgPath);
            return true;
        } else if ("WEIBO".equals(target)) {
            String previewImgPath = paramJson.optString("PERVIEW_IMG_PATH");
            String description = paramJson.optString("DESCRIPTION");
            String title  = paramJson.optString("TITLE");
            String videoUrl  = paramJson.optString("VIDEO_URL");
            Bitmap thumb = BitmapFactory.decodeFile(previewImgPath);
            ShareToWeibo.shareLink(title, description, videoUrl, thumb);
            return true;
        }
        return false;
    }

    /**
     * WeChat takes four addresses, MUSIC_URL, MUSIC_DATA_URL, LOW_BAND_URL and
     * MUSIC_LOW_BAND_DATA_URL, each "" when absent; QQ and Weibo use only MUSIC_URL.
     */
    public static boolean yc_share_send_music(String param) throws JSONException {
        JSONObject paramJson = (JSONObject) new JSONTokener(param).nextValue();
        String target = paramJson.optString("TARGET");
        if ("WECHAT".equals(target)) {
            String previewImgPath = paramJson.optString("PERVIEW_IMG_PATH");
            String description = paramJson.optString("DESCRIPTION");
            String title  = paramJson.optString("TITLE");
            String musicUrl = paramJson.optString("MUSIC_URL");
            String lowBandUrl = paramJson.optString("LOW_BAND_URL");
            Bitmap thumb = BitmapFactory.decodeFile(previewImgPath);
            return ShareToWeChat.shareMusicToSession(musicUrl, paramJson.optString("MUSIC_DATA_URL"), lowBandUrl, paramJson.optString("MUSIC_LOW_BAND_DATA_URL"), title, description, thumb);
        } else if ("WECHAT_TL".equals(target)) {
            String previewImgPath = paramJson.optString("PERVIEW_IMG_PATH");
            String description = paramJson.optString("DESCRIPTION");
            String title  = paramJson.optString("TITLE");
            String musicUrl = paramJson.optString("MUSIC_URL");
            String lowBandUrl = paramJson.optString("LOW_BAND_URL");
            Bitmap thumb = BitmapFactory.decodeFile(previewImgPath);
            return ShareToWeChat.shareMusicToTimeline(musicUrl, paramJson.optString("MUSIC_DATA_URL"), lowBandUrl, paramJson.optString("MUSIC_LOW_BAND_DATA_URL"), title, description, thumb);
        } else if ("TENCENT".equals(target)) {
            String previewImgPath = paramJson.optString("PERVIEW_IMG_PATH");
            String description = paramJson.optString("DESCRIPTION");
            String title  = paramJson.optString("TITLE");
            String musicUrl = paramJson.optString("MUSIC_URL");
            // MUSIC_URL is passed twice, once in the link position and once in the audio position
            // of the QQ call.
            ShareToTencent.shareAudioToQQ(_currentActivity, musicUrl, title, description, previewImgPath, musicUrl);
            return true;
        } else if ("WEIBO".equals(target)) {
            String previewImgPath = paramJson.optString("PERVIEW_IMG_PATH");
            String description = paramJson.optString("DESCRIPTION");
            String title  = paramJson.optString("TITLE");
            String musicUrl = paramJson.optString("MUSIC_URL");
            Bitmap thumb = BitmapFactory.decodeFile(previewImgPath);
            // Weibo has no music message here, so the music address is shared as a link with the
            // decoded thumbnail.
            ShareToWeibo.shareLink(title, description, musicUrl, thumb);
            return true;
        }
        // An unrecognised or missing TARGET does nothing and reports false, the same as the other
        // send methods.
        return false;
    }

    public static void onNewIntent(Intent intent) {
    }

}
