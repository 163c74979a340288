// Replacement for the maker's mobile SDK member WebSession, written from its callers.
// A page is shown in a Dialog holding one WebView. Page links of the form
// ycsdk://<domain>/<command>?k=v&... go to the command listener registered for that domain and command.
package com.obvator.mobilesdk.sdk.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class WebSession {
    public interface IWebSessionListener {
        void onWebPlageLoadFailed(WebCommandSender sender, int errCode, String description, String url);

        void onWebSessionClosed();
    }

    public interface IWebCommandListener {
        void handleCommand(WebCommandSender sender, String commandDomain, String command, Dictionary<String, String> args);
    }

    private static final String COMMAND_SCHEME = "ycsdk";
    private static WebSession current;

    private final Map<String, IWebCommandListener> commandListeners = new HashMap<>();
    private IWebSessionListener listener;
    private Activity activity;
    private Dialog dialog;
    private WebView webView;
    private WebCommandSender sender;
    private Integer oldOrientation;
    private boolean closed;

    public WebSession() {
    }

    public void setWebSessionListener(IWebSessionListener listener) {
        this.listener = listener;
    }

    public void regisetCommandListener(String domain, String command, IWebCommandListener listener) {
        commandListeners.put(domain + "/" + command, listener);
    }

    public void showDialog(Activity activity, int width, int height, Uri uri, boolean enableBackKey) {
        open(activity, uri, enableBackKey, false, width, height);
    }

    public void showFullScreenDialog(Activity activity, Uri uri, boolean enableBackKey) {
        open(activity, uri, enableBackKey, true, -1, -1);
    }

    /** screenOrientation is an ActivityInfo.SCREEN_ORIENTATION_* value, kept while the page is open */
    public void show(Activity activity, Uri uri, int screenOrientation) {
        open(activity, uri, true, true, -1, -1);
        // after open has closed the page this one replaces (which puts back the orientation it found)
        activity.runOnUiThread(() -> {
            oldOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(screenOrientation);
        });
    }

    public static WebSession currentWebSession() {
        return current;
    }

    public void forceCloseSession() {
        if (activity != null) {
            activity.runOnUiThread(this::close);
        }
    }

    /** clears the WebView cache and web storage */
    public static void cleanWebCache(Context context) {
        WebView view = current != null ? current.webView : new WebView(context);
        view.clearCache(true);
        WebStorage.getInstance().deleteAllData();
    }

    private void open(Activity activity, Uri uri, boolean enableBackKey, boolean fullScreen, int width, int height) {
        this.activity = activity;
        activity.runOnUiThread(() -> {
            if (current != null && current != this) {
                current.close();
            }
            current = this;
            webView = new WebView(activity);
            webView.getSettings().setJavaScriptEnabled(true);
            sender = new WebCommandSender(webView);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    if (listener != null) {
                        listener.onWebPlageLoadFailed(sender, errorCode, description, failingUrl);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return handleCommand(Uri.parse(url));
                }
            });
            dialog = fullScreen ? new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) : new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(webView);
            dialog.setCancelable(enableBackKey);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(d -> close());
            dialog.show();
            dialog.getWindow().setLayout(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                    height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT);
            webView.loadUrl(uri.toString());
        });
    }

    private boolean handleCommand(Uri uri) {
        if (!COMMAND_SCHEME.equals(uri.getScheme())) {
            return false;
        }
        String path = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/", "");
        IWebCommandListener commandListener = commandListeners.get(uri.getHost() + "/" + path);
        if (commandListener != null) {
            Hashtable<String, String> args = new Hashtable<>();
            for (String name : uri.getQueryParameterNames()) {
                args.put(name, uri.getQueryParameter(name));
            }
            commandListener.handleCommand(sender, uri.getHost(), path, args);
        }
        return true;
    }

    private void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (current == this) {
            current = null;
        }
        dialog.dismiss();
        webView.destroy();
        if (oldOrientation != null) {
            activity.setRequestedOrientation(oldOrientation);
        }
        if (listener != null) {
            listener.onWebSessionClosed();
        }
    }
}
