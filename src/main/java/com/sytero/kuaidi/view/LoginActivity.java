/*
 * Shows the phone-and-password login screen, checks the input, and posts the phone number with an
 * MD5 hash of the password to the login endpoint through the checklogin AsyncTask. The click
 * handler stores the hashed password in the shared field strUserPass. On success, onPostExecute
 * saves that hash to SharedFileUtil together with the phone, the returned id and an isUser flag of
 * "1". Network exceptions are reported from doInBackground through publishProgress, and parse or
 * server-side failures from onPostExecute; both show DialogUtil dialogs. Leaving by the back arrow
 * or the hardware back key, and a successful login, each open HomeActivity and then finish this
 * screen.
 */
package com.sytero.kuaidi.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.sytero.kuaidi.util.Constants;
import com.sytero.kuaidi.util.DialogUtil;
import com.sytero.kuaidi.util.MyApplication;
import com.sytero.kuaidi.util.ServerCon;
import com.sytero.kuaidi.util.SharedFileUtil;
import com.sytero.kuaidi.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class LoginActivity extends Activity {
    Activity thisActivity = this;

    EditText userPhone;
    EditText userPass;
    /**
     * Holds the trimmed plain password until the input checks pass, then its MD5 hash; the hash is
     * what is sent and what is later saved as userPass.
     */
    String strUserPass = "";//用户密码
    SharedFileUtil fileUtil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);
        MyApplication.addActivity(this);

        TextView disTextView = (TextView) findViewById(R.id.disText);
        TextView forgetPass = (TextView) findViewById(R.id.forgetPass);
        Button registBut = (Button) findViewById(R.id.registBut);
        Button loginBut = (Button) findViewById(R.id.loginBut);
        userPhone = (EditText) findViewById(R.id.userPhone);
        userPass = (EditText) findViewById(R.id.userPass);
        disTextView.setText("用户登录");
        ImageView backBut = (ImageView) findViewById(R.id.butback);
        // The back arrow starts HomeActivity explicitly and finishes, the same as the hardware
        // back key in onKeyDown, instead of returning to whatever screen opened the login.
        backBut.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(thisActivity, HomeActivity.class);
                startActivity(intent);
                thisActivity.finish();
            }
        });

        forgetPass.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        fileUtil = new SharedFileUtil(getApplicationContext());

        // The phone saved by the last successful login wins; only when none is stored (empty
        // default) is the device's own number from Constants used. Logout in MyAccountActivity
        // keeps userName, so a returning user sees their phone already filled in.
        String strphone = fileUtil.getData("userName", "");
        if ("".equals(strphone)) strphone = Constants.getPhoneNumber(getApplicationContext());
        userPhone.setText(strphone);
        userPass.setText("");
        registBut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(LoginActivity.this, RegstActivity.class);
                startActivity(intent);
            }
        });

        forgetPass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(LoginActivity.this, ForgetActivity.class);
                startActivity(intent);
            }
        });


        loginBut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String strUserName = userPhone.getText().toString().trim();
                strUserPass = userPass.getText().toString().trim();
                // Checks run in order and stop at the first failure: the phone must pass
                // StringUtil.isCellphone, then the trimmed password needs at least 6 characters,
                // so "12345" shows the minimum-length toast and sends nothing.
                if (!StringUtil.isCellphone(strUserName)) {
                    Toast.makeText(LoginActivity.this, "手机号码不正确！", Toast.LENGTH_SHORT).show();
                } else if (strUserPass.length() < 6) {
                    Toast.makeText(LoginActivity.this, "密码最少6位！", Toast.LENGTH_SHORT).show();
                } else {
                    Map<String, String> paramMap = new HashMap<String, String>();
                    // Hashing overwrites strUserPass, so from here on the field holds only the
                    // hash.
                    strUserPass = StringUtil.md5(strUserPass);
                    paramMap.put("phone", strUserName);
                    paramMap.put("pwd", strUserPass);
                    System.out.println("");
                    checklogin login = new checklogin();
                    login.execute(paramMap);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("打印按键");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(thisActivity, HomeActivity.class);
            startActivity(intent);


            thisActivity.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs the login request off the UI thread; doInBackground returns the raw response string, or
     * null when ServerCon throws.
     */
    class checklogin extends AsyncTask<Map<String, String>, String, String> {
        protected String doInBackground(Map<String, String>... params) {
            String response = null;
            try {
                response = ServerCon.sendMessage(Constants.strVipLogin, "post", params[0]);
            } catch (Exception e) {
                response = null;
                System.out.println("登录错误：" + e.getMessage());
                // Reports the failure to the UI thread, where onProgressUpdate swaps the progress
                // dialog for an error dialog; the null return then reaches onPostExecute.
                this.publishProgress("-2");

            }
            return response;
        }

        protected void onPreExecute() {
            DialogUtil.showProgressDialog(thisActivity, "正在登录,请稍后...");
        }

        protected void onPostExecute(String result) {
            DialogUtil.progressdialog.cancel();
            String msg;
            try {
                // Expects an object with string keys json and msg; a missing key or a non-JSON
                // body throws into the catch below, which shows the generic server error.
                JSONObject jsonobj = new JSONObject(result);
                String json = jsonobj.getString("json");
                msg = jsonobj.getString("msg");
                // Only json equal to success and msg equal to ok counts as a login; in every other
                // case the server's msg becomes the dialog text.
                if ("success".equals(json)) {
                    if ("ok".equals(msg)) {
                        String id = jsonobj.getString("id");
                        // Push is restarted here if it was stopped, which undoes stopServer,
                        // called on logout in MyAccountActivity.
                        if (JPushInterface.isPushStopped(getApplicationContext())) {
                            JPushInterface.resumePush(getApplicationContext());
                        }

                        // The phone is read again from the text field and trimmed, the same way it
                        // was read for the request.
                        fileUtil.saveData("userName", userPhone.getText().toString().trim());
                        fileUtil.saveData("id", id);
                        fileUtil.saveData("userPass", strUserPass);

                        fileUtil.saveData("isUser", "1");
                        Toast.makeText(thisActivity, "登陆成功！", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(thisActivity, HomeActivity.class);
                        // isguanggao "1" is passed the same way MainActivity passes it when
                        // opening HomeActivity.
                        intent.putExtra("isguanggao", "1");
                        startActivity(intent);
                        finish();
                    } else {
                        DialogUtil.showDialog(thisActivity, msg, false);
                    }
                } else {
                    DialogUtil.showDialog(thisActivity, msg, false);
                }
                System.out.println("服务器返回1：" + result);
            } catch (Exception e) {
                // A null result failed in doInBackground, which has shown the dialog already.
                if (result != null) {
                    DialogUtil.showDialog(thisActivity, "服务器交互错误！", false);
                }
                e.printStackTrace();
            }
        }

        /**
         * progressdialog is the static dialog opened by onPreExecute and is cancelled before the
         * error dialog appears; the "-2" marker maps to the generic server-error text, and any
         * other value is shown as the message itself.
         */
        protected void onProgressUpdate(String... progress) {
            String value = progress[0];
            DialogUtil.progressdialog.cancel();
            if ("-2".equals(value)) {
                DialogUtil.showDialog(thisActivity, "服务器交互错误！", false);
            } else {
                DialogUtil.showDialog(thisActivity, value, false);
            }
        }
    }

    /**
     * Result codes 0 and 6002 are ignored; any other code is logged as an error under tag x.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    break;
                case 6002:
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e("x", logs);
            }
        }

    };
}
