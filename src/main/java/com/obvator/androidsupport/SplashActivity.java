/*
 * Routes each launch, then closes itself. It saves the launching intent's data string under
 * "pullupInfo" in the "SP" preferences. It then starts SupportActivity when the "Showed" key
 * exists in "SP_bb", or FirstDialogActivity when it does not.
 */
package com.obvator.androidsupport;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.obvator.androidsupport.permissionStatement.FirstDialogActivity;

public class SplashActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("JPUSHDEMO","JUMP PUSH");
        super.onCreate(savedInstanceState);
        //创建SharedPreferences对象
        SharedPreferences sp = getSharedPreferences("SP_bb", MODE_PRIVATE);
        Intent intent = null;
        // 取出数据
        if (sp.contains("Showed")) {
            intent = new Intent(this.getApplicationContext(), SupportActivity.class);
        } else {
            intent = new Intent(this.getApplicationContext(), FirstDialogActivity.class);
        }

        //获取本页面数据
        String pullupInfo=this.getIntent().getDataString();
        Log.i("SplashActivity", "pullupInfo:"+pullupInfo);
        SharedPreferences.Editor editor = getSharedPreferences("SP", MODE_PRIVATE)
                .edit();
        // Appending "" turns a null data string into the text "null". TestActivity reads this key
        // back.
        editor.putString("pullupInfo", pullupInfo + "");
        editor.commit();

        startActivity(intent);
        finish();
    }
}
