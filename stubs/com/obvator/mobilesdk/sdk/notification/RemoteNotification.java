// Replacement for the maker's mobile SDK member RemoteNotification (reportNotificationID), written from its callers.
// No report server here: the answer is built from the given ids.
package com.obvator.mobilesdk.sdk.notification;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

public class RemoteNotification {
    /** errorCode 0 and the ids as a query string when uid, vendor and regID are set; otherwise 1 and what is missing */
    public static void reportNotificationID(Context context, String uid, String sessionID, String vendor, String regID,
                                            String server, String tags, IReportNotificationListener listener) {
        StringBuilder missing = new StringBuilder();
        if (TextUtils.isEmpty(uid)) missing.append(" uid");
        if (TextUtils.isEmpty(vendor)) missing.append(" vendor");
        if (TextUtils.isEmpty(regID)) missing.append(" regID");
        if (missing.length() > 0) {
            listener.onResult(1, "missing" + missing, "");
            return;
        }
        String params = new Uri.Builder().appendQueryParameter("uid", uid)
                .appendQueryParameter("sessionid", sessionID == null ? "" : sessionID)
                .appendQueryParameter("vendor", vendor).appendQueryParameter("regid", regID)
                .appendQueryParameter("server", server == null ? "" : server)
                .appendQueryParameter("tags", tags == null ? "" : tags).build().getEncodedQuery();
        listener.onResult(0, "ok", params);
    }
}
