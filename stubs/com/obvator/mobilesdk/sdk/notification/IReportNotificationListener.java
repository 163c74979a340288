// Replacement for the maker's mobile SDK member IReportNotificationListener, written from its callers.
package com.obvator.mobilesdk.sdk.notification;

public interface IReportNotificationListener {
    void onResult(int errorCode, String msg, String params);
}
