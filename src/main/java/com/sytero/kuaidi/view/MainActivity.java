/*
 * Serves as the splash screen: after setting the layout it starts two independent background
 * threads. One posts a fixed map-list request, including the device IMEI, to a server whose base
 * URL comes from the kuaidi.server system property, and only prints the response or the error. The
 * other waits, then routes to GuideActivity or HomeActivity based on the isfirst flag in
 * SharedFileUtil, and finishes the splash.
 */
package com.sytero.kuaidi.view;

import android.content.Intent;
import android.os.Bundle;

import com.sytero.kuaidi.util.BaseActivity;
import com.sytero.kuaidi.util.Constants;
import com.sytero.kuaidi.util.MyApplication;
import com.sytero.kuaidi.util.ServerCon;
import com.sytero.kuaidi.util.SharedFileUtil;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity {
    SharedFileUtil fileUtil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.addActivity(this);
        setContentView(R.layout.main);
        fileUtil = new SharedFileUtil(this.getApplicationContext());

        new Thread(new Runnable() {
            public void run() {
                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("comname", "创业中心");
                paramMap.put("imer", Constants.getPhoneImei(getApplicationContext()));
                paramMap.put("type", "0");
                try {
                    // The base falls back to a built-in default when the property is unset; the
                    // result of this request does not affect navigation.
                    String response = ServerCon.sendMessage(System.getProperty("kuaidi.server", "http://192.168.1.101:8080/") + "zhihuihuayuan/zhhy/map/map!getMapList.action", "post", paramMap);
                    System.out.println("测试：" + response);
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
            }
        }).start();


        // 启动页停留2秒后，首次启动进入引导页，否则进入首页
        new Thread(new Runnable() {

            public void run() {
                try {
                    Thread.sleep(2000);
                    String isfirst = fileUtil.getData("isfirst", "0");
                    // isfirst defaults to "0", so a fresh install takes the guide branch; the flag
                    // is written as "1" before the guide opens, so every later launch goes
                    // straight to Home.
                    if (!"1".equals(isfirst)) {
                        fileUtil.saveData("isfirst", "1");
                        Intent intent = new Intent(MainActivity.this, GuideActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(MainActivity.this, HomeActivity.class);
                        intent.putExtra("isguanggao", "1");
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception eq) {
                    eq.printStackTrace();
                }
            }
        }).start();

    }

}
