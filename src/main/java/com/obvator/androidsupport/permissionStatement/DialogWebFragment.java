/*
 * Shows a title-less dialog with a transparent background whose WebView loads one of three pages.
 * url_Type picks the page, and the channel string is appended to the chosen base address. Callers
 * set the package-visible channel field and call setUrlType before showing. onCreateView then
 * builds and loads the address, and onSaveInstanceState stores both values for a recreated dialog.
 * The close image dismisses the dialog.
 */
package com.obvator.androidsupport.permissionStatement;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.obvator.t11.bilibili.R;

public class DialogWebFragment extends DialogFragment {

    /**
     * Accepted by setUrlType and matched in the switch in onCreateView.
     */
    public static final String URL_PERMISSION = "URL_PERMISSION";
    public static final String URL_USER = "URL_USER";
    public static final String URL_SDK = "URL_SDK";

    String urlPermission="http://pss.example/privacy?ch=" ;
    String urlUser="http://pss.example/agreement?ch=";
    String urlSDK="http://pss.example/sdk_description_permissions?ch="; //SDK提供商名录
    /**
     * Default suffix; FirstDialogActivity overwrites it from meta-data before every show.
     */
    String channel="yc";

    private String url_Type;

    WebView webView;
    ImageView img_Close;

    String TAG="DialogWebFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated outside the try, so a setup failure still returns this view, just without a
        // loaded page.
        View view = inflater.inflate(R.layout.fragment_web_dialog,null);
        try
        {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            webView = view.findViewById(R.id.web);
            img_Close=view.findViewById(R.id.img_close);

            webView.setWebChromeClient( new WebChromeClient());
            webView.getSettings().setJavaScriptEnabled(true);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            webView.setWebViewClient(new WebViewClient());

            String url="";
            // url_Type is read only here, so it must be set before the view is created. A dialog
            // the system recreates (e.g. after a rotation) takes type and channel from its saved
            // state. Any unknown type falls back to the permission page.
            if (savedInstanceState != null) {
                url_Type = savedInstanceState.getString("url_Type");
                channel = savedInstanceState.getString("channel", channel);
            }
            // A null url_Type cannot reach the default case: a String switch on null throws and
            // ends in the catch below.
            switch (url_Type)
            {
                // For example, type URL_PERMISSION with channel "yc" loads urlPermission followed
                // directly by "yc"; the other cases differ only in the base.
                case URL_PERMISSION:
                    url=this.urlPermission+channel;
                    break;
                case URL_USER:
                    url=this.urlUser+channel;
                    break;
                case URL_SDK:
                    url=this.urlSDK+channel;
                    break;
                default:
                    url=this.urlPermission+channel;
                    break;
            }

            Log.i(TAG,"URL:"+url);

            // 设置网页URL
            webView.loadUrl(url);

            img_Close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    getDialog().dismiss();
                }
            });

        }
        catch (Exception ex)
        {
            // Failures are logged at info level only, and the view is returned anyway.
            Log.i(TAG,"ERROR:"+ex);
        }
        return view;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView when savedInstanceState is non-null.
        outState.putString("url_Type", url_Type);
        outState.putString("channel", channel);
    }

    public void setUrlType(String type)
    {
        this.url_Type=type;
    }
}
