/*
 * Runs a two-panel consent screen that leads to SupportActivity. The first panel shows text from
 * the bundled permission.json asset. btn_close swaps it for a second panel with text from another
 * key of that asset. btn_access and btn_back both store "Showed" as true in the "SP_bb"
 * preferences, start SupportActivity and finish, while btn_finish finishes and exits the process.
 * Fixed character ranges of both texts are styled, and some become clickable spans. These open one
 * shared DialogWebFragment on the URL_USER, URL_PERMISSION or URL_SDK page, with the channel taken
 * from application meta-data.
 */
package com.obvator.androidsupport.permissionStatement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvator.androidsupport.SupportActivity;
import com.obvator.t11.bilibili.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class FirstDialogActivity extends FragmentActivity
{
        TextView tvWeb,tvWeb1;
        ScrollView scrollView,scrollView1;
        /**
         * Created on the first link tap and reused by every later one.
         */
        DialogWebFragment dialogWebFragment;
        Button btn_close,btn_access,btn_finish,btn_back;
        LinearLayout layout,layout1;
        SpannableString txt,txt1;

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_dialog);

                // Order matters: initSpanStr and the listener calls below use views that init
                // looks up, and before it they are null.
                init();
                initSpanStr();

                btn_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                                // Swaps panels one way: scrollView and layout are hidden,
                                // scrollView1 and layout1 appear, and nothing in this class swaps
                                // back.
                                scrollView1.setVisibility(View.VISIBLE);
                                scrollView.setVisibility(View.GONE);
                                layout.setVisibility(View.GONE);
                                layout1.setVisibility(View.VISIBLE);

                        }
                });

                btn_back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                //Save showed
                                SharedPreferences sp = getSharedPreferences("SP_bb", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putBoolean("Showed",true);
                                // commit writes synchronously, so the flag is stored before
                                // SupportActivity starts; apply would write in the background.
                                editor.commit();

                                //Start SupportActivity
                                Intent intent = new Intent(FirstDialogActivity.this, SupportActivity.class);
                                startActivity(intent);
                                // finish removes this screen from the back stack, so pressing Back
                                // in SupportActivity does not return here.
                                finish();
                        }
                });

                // Identical to btn_back: both paths record the flag and continue to
                // SupportActivity.
                btn_access.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                //Save showed
                                SharedPreferences sp = getSharedPreferences("SP_bb", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putBoolean("Showed",true);
                                editor.commit();

                                //Start SupportActivity
                                Intent intent = new Intent(FirstDialogActivity.this, SupportActivity.class);
                                startActivity(intent);
                                finish();
                        }
                });

                btn_finish.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                finish();
                                // finish alone only ends this activity; System.exit(0) then stops
                                // the whole process.
                                System.exit(0);
                        }
                });
        }

        /**
         * Called by LoadWebPage on each link tap to fill the dialog's channel.
         */
        public String getLoginChannel()
        {
                ApplicationInfo applicationInfo = null;
                try
                {
                        applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                }
                catch (Exception e)
                {
                        e.printStackTrace();
                }
                // Returns the "loginsdkname" meta-data value, and "yc" when the key is absent or
                // the lookup itself fails.
                return applicationInfo != null ? applicationInfo.metaData.getString("loginsdkname", "yc") : "yc";
        }

        //1.TXT加载网页
        private void initSpanStr() {

                // Both texts come from the same asset under different keys; a missing file,
                // invalid JSON or absent key yields an empty string.
                txt = new SpannableString(getSpannableStringFromAsset(FirstDialogActivity.this,"permission.json","secret_value"));
                txt1 = new SpannableString(getSpannableStringFromAsset(FirstDialogActivity.this,"permission.json","secret_value_1"));

                // Every offset below is a character position in the asset text, with the end
                // excluded: 37 to 50 styles characters 37 through 49, 13 in all. The offsets must
                // change together with the text, and setSpan throws if an end exceeds the text's
                // length.
                ForegroundColorSpan foreground = new ForegroundColorSpan(Color.parseColor("#000000"));
                txt.setSpan(new StyleSpan(Typeface.BOLD), 37, 50, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                txt.setSpan(foreground, 37, 50, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Each link pairs a ClickableSpan with bold and #00EBFF over one range. On txt,
                // 50–60 opens URL_USER, 61–78 opens URL_PERMISSION and 79–93 opens URL_SDK, which
                // leaves characters 60 and 78 unstyled between them.
                ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {

                                LoadWebPage(DialogWebFragment.URL_USER);
                        }
                };
                txt.setSpan(clickableSpan, 50, 60, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan PP = new ForegroundColorSpan(Color.parseColor("#00EBFF"));
                txt.setSpan(new StyleSpan(Typeface.BOLD), 50, 60, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                txt.setSpan(PP, 50, 60, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                ClickableSpan clickableSpan1 = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {

                                LoadWebPage(DialogWebFragment.URL_PERMISSION);
                        }
                };
                txt.setSpan(clickableSpan1, 61, 78, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan pp = new ForegroundColorSpan(Color.parseColor("#00EBFF"));
                txt.setSpan(new StyleSpan(Typeface.BOLD), 61, 78, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                txt.setSpan(pp, 61, 78, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                ClickableSpan clickableSpan2 = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {

                                LoadWebPage(DialogWebFragment.URL_SDK);
                        }
                };
                txt.setSpan(clickableSpan2, 79, 93, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan sdk = new ForegroundColorSpan(Color.parseColor("#00EBFF"));
                txt.setSpan(new StyleSpan(Typeface.BOLD), 79, 93, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                txt.setSpan(sdk, 79, 93, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The rest of txt gets bold colour only, with no click: 186–199 in #000000,
                // 199–246 and 334–347 in #FF0909, and 302–333 in #12FB1B.
                ForegroundColorSpan foreground0 = new ForegroundColorSpan(Color.parseColor("#000000"));
                txt.setSpan(new StyleSpan(Typeface.BOLD), 186, 199, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                txt.setSpan(foreground0, 186, 199, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                ForegroundColorSpan foreground01 = new ForegroundColorSpan(Color.parseColor("#FF0909"));
                txt.setSpan(new StyleSpan(Typeface.BOLD), 199, 246, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                txt.setSpan(foreground01,  199, 246, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                ForegroundColorSpan foreground1 = new ForegroundColorSpan(Color.parseColor("#12FB1B"));
                txt.setSpan(new StyleSpan(Typeface.BOLD), 302, 333, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                txt.setSpan(foreground1, 302, 333, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                ForegroundColorSpan foreground2 = new ForegroundColorSpan(Color.parseColor("#FF0909"));
                txt.setSpan(new StyleSpan(Typeface.BOLD), 334, 347, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                txt.setSpan(foreground2, 334, 347, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                tvWeb.setText(txt);
                // LinkMovementMethod routes taps to the ClickableSpans; without it the links are
                // drawn but do not respond.
                tvWeb.setMovementMethod(LinkMovementMethod.getInstance());

                // txt1 gets the same three links and styling at 31–41, 42–59 and 60–74, and no
                // colour-only ranges.
                ClickableSpan clickableSpan01 = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {

                                LoadWebPage(DialogWebFragment.URL_USER);
                        }
                };
                txt1.setSpan(clickableSpan01, 31, 41, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan PP0 = new ForegroundColorSpan(Color.parseColor("#00EBFF"));
                txt1.setSpan(new StyleSpan(Typeface.BOLD), 31, 41, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                txt1.setSpan(PP0, 31, 41, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                ClickableSpan clickableSpan02 = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {

                                LoadWebPage(DialogWebFragment.URL_PERMISSION);
                        }
                };
                txt1.setSpan(clickableSpan02, 42, 59, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan pp0 = new ForegroundColorSpan(Color.parseColor("#00EBFF"));
                txt1.setSpan(new StyleSpan(Typeface.BOLD), 42, 59, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                txt1.setSpan(pp0, 42, 59, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                ClickableSpan clickableSpan12 = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {

                                LoadWebPage(DialogWebFragment.URL_SDK);
                        }
                };
                txt1.setSpan(clickableSpan12, 60, 74, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan sdk1 = new ForegroundColorSpan(Color.parseColor("#00EBFF"));
                txt1.setSpan(new StyleSpan(Typeface.BOLD), 60, 74, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                txt1.setSpan(sdk1, 60, 74, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                tvWeb1.setText(txt1);
                tvWeb1.setMovementMethod(LinkMovementMethod.getInstance());

        }

        //2.打开资源文件
        public String getSpannableStringFromAsset(Context context, String assetsFilePath, String key) {
                // Returns a plain String, not a span: the value under key in the JSON file at
                // assetsFilePath, or an empty string on any failure.
                AssetManager assetManager = context.getAssets();
                StringBuilder sb = new StringBuilder();
                // try-with-resources closes both the reader and the stream, also when reading or
                // parsing throws.
                try (InputStream inputStream = assetManager.open(assetsFilePath);
                     BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
                        String dataStr;
                        // readLine drops line breaks and the lines are joined directly. JSON uses
                        // line breaks only as whitespace between tokens, so parsing is unaffected.
                        while ((dataStr = bufferedReader.readLine()) != null) {
                                sb.append(dataStr);
                        }
                        JSONObject jsonObject = new JSONObject(sb.toString());
                        if (jsonObject.has(key)) {
                                // optString returns the value's text form, so a number or boolean
                                // stored under key also comes back as a string.
                                return jsonObject.optString(key);
                        }
                        return "";

                } catch (Exception e) {
                        e.printStackTrace();
                }
                return "";

        }

        //3.打开网页
        private void LoadWebPage(String url)
        {

                // One fragment instance serves all links; setUrlType switches its page.
                if(dialogWebFragment==null)dialogWebFragment=new DialogWebFragment();

                // Channel and type are set before show because onCreateView reads both when the
                // view is built.
                dialogWebFragment.channel =getLoginChannel();

                dialogWebFragment.setUrlType(url);
                // A still-attached instance is first removed in its own transaction, so the same
                // object can be shown again.
                if(dialogWebFragment.isAdded())getSupportFragmentManager().beginTransaction().remove(dialogWebFragment).commit();
                dialogWebFragment.show(getSupportFragmentManager(),"");

        }

        /**
         * Looks up every view the other methods use; it must run right after setContentView, which
         * supplies them.
         */
        private void init()
        {
                tvWeb=findViewById(R.id.text_web);
                btn_close=findViewById(R.id.btn_close);
                btn_access=findViewById(R.id.btn_access);


                 tvWeb1=findViewById(R.id.text_web_1);
                 btn_finish=findViewById(R.id.btn_finish);
                 btn_back=findViewById(R.id.btn_back);

                // This id comes from com.obvator.mylibrary.R, not the R imported above. The view
                // must still exist in activity_dialog, or layout stays null.
                layout=findViewById(com.obvator.mylibrary.R.id.layout);
                layout1=findViewById(R.id.layout1);
                scrollView=findViewById(R.id.scroll);
                scrollView1=findViewById(R.id.scroll1);

        }
}
