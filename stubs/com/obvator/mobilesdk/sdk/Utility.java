// Replacement for the maker's mobile SDK member Utility (isRoot, getAllPackage), written from its callers.
package com.obvator.mobilesdk.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.util.List;

public class Utility {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/data/local/bin/su", "/data/local/xbin/su", "/data/local/su", "/su/bin/su", "/system/bin/failsafe/su",
            "/vendor/bin/su"};

    /** true when an su binary exists on one of the usual paths */
    public static boolean isRoot() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** the packages installed on the device */
    public static List<PackageInfo> getAllPackage(Context context) {
        return context.getPackageManager().getInstalledPackages(0);
    }
}
