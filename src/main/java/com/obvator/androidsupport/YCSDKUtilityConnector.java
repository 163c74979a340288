/*
 * Static helpers: a root check passed to Utility, an installed-package test, and a persisted pair
 * of a random ID and a short hex digest. Both values live in the "fff" preferences.
 * showmeyourmoney creates and stores the pair on its first call, and later calls return the stored
 * ID. whoisyourdaddy returns the stored digest, which stays "" until showmeyourmoney has stored
 * one.
 */
package com.obvator.androidsupport;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.obvator.mobilesdk.sdk.Utility;

import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class YCSDKUtilityConnector {

    /**
     * 判断设备是否root
     */
    public static boolean isRoot() {
        return Utility.isRoot();
    }

    /**
     * Returns 1 when some installed package name equals pkgName and 0 otherwise, including when
     * pkgName is null.
     */
    public static int isInstalledPackage(Context context,String pkgName) {
        List<PackageInfo> packageInfos = Utility.getAllPackage(context);
        for (PackageInfo pi : packageInfos) {
            if (pkgName != null && pkgName.equals(pi.packageName)) {
                return 1;
            }
        }
        return 0;
    }

    static final String preferencesFileName = "fff";
    static final String uuidKey = "ss";
    static final String digestKey = "ae3b";
    static final String digestSalt = "3878c726";

    public static String showmeyourmoney(Context context) {
        SharedPreferences sharedPre = context.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);

        String uuidValue = sharedPre.getString(uuidKey, "");

        // An empty or missing stored ID means this is the first call, so a new ID is generated.
        if(uuidValue == null || uuidValue.equals("")){
            UUID uuid = UUID.randomUUID();
            String uuidString = uuid.toString();
            // Removing the dashes leaves the UUID's 32 hex characters; the salt is appended only
            // for hashing.
            uuidString = uuidString.replace("-","");
            String digest = uuidString + digestSalt;

            MessageDigest messageDigest = null;
            byte[] btInput = digest.getBytes();
            try {
                messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(btInput);
                byte[] md = messageDigest.digest();
                // 取前四个字节，倒序输出为十六进制
                StringBuilder sb = new StringBuilder();
                // MD5 output is 16 bytes, so this test passes.
                if (md.length > 4) {
                    // Takes bytes 3, 2, 1, 0 in that order, two hex digits each, giving 8
                    // characters. For example, a digest starting 12 34 56 78 yields "78563412".
                    for (int i = 3; i >= 0; i--) {
                        sb.append(mChars[(md[i] & 0xff) >> 4]).append(mChars[md[i] & 0xf]);
                    }
                    digest = sb.toString().trim().toUpperCase(Locale.US);

                    // Both values are saved only after hashing succeeds. If hashing throws,
                    // nothing is stored and the next call generates a fresh ID.
                    sharedPre.edit().putString(digestKey, digest).commit();
                    sharedPre.edit().putString(uuidKey,uuidString).commit();
                }
            } catch (Exception e) {
            }

            return  uuidString;
        }
        else{
            return uuidValue;
        }
    }

    private static final char[] mChars = "0123456789ABCDEF".toCharArray();
    /**
     * Returns "" until showmeyourmoney has stored a digest.
     */
    public static String whoisyourdaddy(Context context){
        SharedPreferences sharedPre = context.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
        return sharedPre.getString(digestKey, "");
    }
}
