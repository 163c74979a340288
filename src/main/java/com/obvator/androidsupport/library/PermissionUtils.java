/*
 * Filters a permission list down to the ones not yet granted and asks for them in a single request
 * with the given request code. The context is cast to Activity for the request, so it must be one.
 */
package com.obvator.androidsupport.library;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * 请求尚未授予的权限; 全部已授予时不发起请求
     */
    public static void requestMorePermissions(Context context, String[] permissions, int requestCode) {
        List<String> needed = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                needed.add(permission);
        }
        Log.i("PermissionUtils", "requestMorePermissions: " + needed);
        // When everything is already granted, no request is made, so no onRequestPermissionsResult
        // arrives for that request code.
        if (!needed.isEmpty())
            ActivityCompat.requestPermissions((Activity) context, needed.toArray(new String[0]), requestCode);
    }
}
