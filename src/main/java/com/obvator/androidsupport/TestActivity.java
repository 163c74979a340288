/*
 * Test screen built on SupportActivity with a login button and a pay button. Both buttons call an
 * SDKWork instance, which is initialized with the "pullupInfo" value stored by SplashActivity. The
 * pay button builds a sample order and a sample role as JSON and passes both to pay as text.
 */
package com.obvator.androidsupport;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends SupportActivity {


    private SDKWork sdkWork;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = this.getSharedPreferences("SP", MODE_PRIVATE);
        // Falls back to "" when SplashActivity never stored a value. A launch without data stores
        // the text "null" instead.
        String pullupInfo=  sp.getString("pullupInfo", "") ;
        Log.i("SDKWork", "pullupInfo:"+pullupInfo);
        // SDKWork is initialized before the buttons exist, so it is ready for the first click.
        sdkWork = new SDKWork();
        sdkWork.init(this,pullupInfo);

        // 创建线性布局
        LinearLayout layout = new LinearLayout(this);
        // 设置线性布局为垂直方向
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // setPadding takes pixels, so the spacing varies with screen density.
        layout.setPadding(50, 50, 50, 50);

        // 创建按钮控件
        Button loginButton = new Button(this);
        loginButton.setText("登录");
        loginButton.setPadding(50, 20, 50, 20);

        Button payButton = new Button(this);
        payButton.setText("支付");
        payButton.setPadding(50, 20, 50, 20);


        // 将按钮控件添加到布局中
        layout.addView(loginButton);
        layout.addView(payButton);

        // 将布局设置为 Activity 的内容视图
        setContentView(layout);



        // Login always passes the fixed argument "111".
        loginButton.setOnClickListener(v -> {
            // 处理按钮点击事件

            this.sdkWork.login(TestActivity.this,"111");

        });
        payButton.setOnClickListener(
                v -> { JSONObject jsonJinSu = null;
                    try {
                        // Every field is a fixed sample value except cpOrderID, which is replaced
                        // below.
                        jsonJinSu = new JSONObject("{\n" +
                                "        \"goodsID\":\"yc.game.t11.1006\",\n" +
                                "        \"paychannel\":0,\n" +
                                "        \"goodsName\":\"钻石\",\n" +
                                "        \"game\":\"t11\",\n" +
                                "        \"extrasParams\":\"\",\n" +
                                "        \"zone\":\"sstx1819\",\n" +
                                "        \"uid\":\"testUid0001\",\n" +
                                "        \"fee_type\":\"RMB\",\n" +
                                "        \"cpOrderID\":\"pss_sstx1819_62C55A60001\",\n" +
                                "        \"count\":1980,\n" +
                                "        \"id\":1006,\n" +
                                "        \"amount\":19800\n" +
                                "    }\n");



                        // Overwrites the sample order ID with one ending in the current
                        // millisecond clock, so each tap sends a different ID.
                        jsonJinSu.put("cpOrderID","pss_sstx1819_"+System.currentTimeMillis());
                        JSONObject jsonObjectRole = new JSONObject("{\n" +
                                "        \"gameRoleBalance\":\"\",\n" +
                                "        \"gameRoleGender\":1,\n" +
                                "        \"partyRoleName\":\"测试角色\",\n" +
                                "        \"gameRoleName\":\"测试角色\",\n" +
                                "        \"gameRolePower\":900,\n" +
                                "        \"professionld\":7,\n" +
                                "        \"serverName\":\"梦华\",\n" +
                                "        \"gameRoleLeve\":1,\n" +
                                "        \"serverID\":\"sstx1819\",\n" +
                                "        \"roleCreateTime\":\"1656930690\",\n" +
                                "        \"gameRoleEnterId\":1863,\n" +
                                "        \"gameRoleID\":\"13672982763010523139\",\n" +
                                "        \"vipLevel\":\"\",\n" +
                                "        \"partyid\":\"0\",\n" +
                                "        \"friendlist\":{},\n" +
                                "        \"partyName\":\"\",\n" +
                                "        \"profession\":\"青丘\",\n" +
                                "        \"partyRoleid\":\"13672982763010523139\"\n" +
                                "    }\n");
                        // Both objects are passed to pay as JSON text, not as JSONObject
                        // instances.
                        this.sdkWork.pay(TestActivity.this, jsonJinSu.toString(),jsonObjectRole.toString());



                    } catch (JSONException e) {
                        // The click lambda cannot throw a checked exception, so a parse failure is
                        // rethrown unchecked.
                        throw new RuntimeException(e);
                    }

                }
        );


    }
}
