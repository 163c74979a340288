// Replacement for the maker's mobile SDK member WebCommandSender (redirectUri), written from its callers.
package com.obvator.mobilesdk.sdk.webview;

import android.net.Uri;
import android.webkit.WebView;

public class WebCommandSender {
    private final WebView webView;

    WebCommandSender(WebView webView) {
        this.webView = webView;
    }

    /** loads the uri in the session's page */
    public void redirectUri(Uri uri) {
        webView.loadUrl(uri.toString());
    }
}
