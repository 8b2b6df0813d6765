/*
 * Shows the account menu with the saved phone number and handles every row's tap in a single
 * onClick by comparing the clicked view with the stored fields. A row either opens another
 * activity, starts a share sheet, or runs a version check through CheckVersionAsync; the logout
 * row asks for confirmation and then clears the saved login state. A background thread started in
 * onCreate prepares the share image path in TEST_IMAGE, which showShare reads later. The version
 * check posts the installed version code and hands a newer version's details to doNewVersionUpdate
 * from BaseActivity.
 */
package com.sytero.kuaidi.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.sytero.kuaidi.util.BaseActivity;
import com.sytero.kuaidi.util.Constants;
import com.sytero.kuaidi.util.DialogUtil;
import com.sytero.kuaidi.util.MyApplication;
import com.sytero.kuaidi.util.ServerCon;
import com.sytero.kuaidi.util.SharedFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyAccountActivity extends BaseActivity implements
        OnClickListener {
    Activity thisActivity = this;

    RelativeLayout myAccount, myManey, myOrder,
            myTjm;
    Button btnLoginOut = null;// 退出登录

    Handler handler = new Handler();
    SharedFileUtil fileUtil = null;
    RelativeLayout layoutShare, layoutHelp, layoutAdvice, layoutAbout, myVersion;
    TextView textLevel, textPhone;

    String istuisong = "";
    /**
     * Empty until initImagePath finishes on its background thread; set to the image file path on
     * success, or to null if preparing the image throws.
     */
    String TEST_IMAGE = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.myaccount);
        MyApplication.addActivity(this);

        // Image preparation does file and bitmap work, so it runs off the UI thread and does not
        // hold up the view setup below.
        new Thread(new Runnable() {
            public void run() {
                initImagePath();
            }
        }).start();

        TextView disTextView = (TextView) findViewById(R.id.disText);
        myAccount = (RelativeLayout) findViewById(R.id.myAccount);// 我的账户
        myAccount.setOnClickListener(this);

        layoutHelp = (RelativeLayout) findViewById(R.id.layoutHelp);// 使用帮助
        layoutHelp.setOnClickListener(this);

        layoutShare = (RelativeLayout) findViewById(R.id.layoutShare);// 分享
        layoutShare.setOnClickListener(this);

        layoutAdvice = (RelativeLayout) findViewById(R.id.layoutAdvice);// 意见反馈
        layoutAdvice.setOnClickListener(this);

        myTjm = (RelativeLayout) findViewById(R.id.myTjm);// 我的推广
        myTjm.setOnClickListener(this);

        myOrder = (RelativeLayout) findViewById(R.id.myOrder);// 我的订单
        myOrder.setOnClickListener(this);

        myVersion = (RelativeLayout) findViewById(R.id.myVersion);// 版本检测
        myVersion.setOnClickListener(this);

        layoutAbout = (RelativeLayout) findViewById(R.id.layoutAbout);// 关于我们
        layoutAbout.setOnClickListener(this);

        btnLoginOut = (Button) findViewById(R.id.btnLoginOut);
        btnLoginOut.setOnClickListener(this);

        textLevel = (TextView) findViewById(R.id.textLevel);
        textPhone = (TextView) findViewById(R.id.textPhone);

        disTextView.setText("个人账号");

        fileUtil = new SharedFileUtil(getApplicationContext());
        // Shows the phone saved by the last successful login in LoginActivity, or an empty text if
        // none was saved.
        String userPhone = fileUtil.getData("userName", "");
        textPhone.setText(userPhone);

        ImageView backBut = (ImageView) findViewById(R.id.butback);
        backBut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                thisActivity.finish();
            }
        });
    }

    /**
     * Stops JPush only when it is running; LoginActivity resumes it after the next successful
     * login.
     */
    public void stopServer() {
        System.out.println("打印yui下：" + JPushInterface.isPushStopped(getApplicationContext()));
        if (!JPushInterface.isPushStopped(getApplicationContext())) {
            JPushInterface.stopPush(getApplicationContext());
        }
    }

    @Override
    public void onClick(View view) {
        // Branches compare view identity, so each view must be the same instance that was stored
        // in onCreate.
        if (view == btnLoginOut)// 退出
        {

            new AlertDialog.Builder(thisActivity)
                    .setTitle("您确认退出吗？")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            // Logout clears isUser, state and userPass but keeps userName, so
                            // LoginActivity can still prefill the phone afterwards.
                            SharedFileUtil fileUtil = new SharedFileUtil(
                                    getApplicationContext());

                            // 清除登录状态
                            fileUtil.saveData("isUser", "");
                            fileUtil.saveData("state", "");
                            fileUtil.saveData("userPass", "");

                            // Push is stopped and existing notifications are cleared before
                            // returning to the login screen, and this activity finishes so that
                            // back does not reopen the account menu.
                            stopServer();
                            JPushInterface.clearAllNotifications(thisActivity);

                            Intent intent = new Intent(thisActivity,
                                    LoginActivity.class);
                            startActivity(intent);
                            thisActivity.finish();
                        }
                    })
                    .setNegativeButton("返回", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }

                    }).show();

        } else if (view == myAccount || view == myManey)// 我的账户
        {
            // 无操作
        }
        else if (view == layoutShare) {// 分享
            showShare();
        } else if (view == myOrder)//我的订单
        {
            Intent intent = new Intent(thisActivity, MyOrderActivity.class);
            startActivity(intent);
        } else if (view == myVersion) {
            // The version-check request sends type "1" plus the installed version code as text;
            // for example, version code 5 is sent as softcode "5".
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("type", "1");
            paramMap.put("softcode", Constants.getVerCode(thisActivity) + "");
            CheckVersionAsync vision = new CheckVersionAsync();
            vision.execute(paramMap);
        } else if (view == layoutHelp)// 帮助
        {
            Intent intent = new Intent(thisActivity, WebViewActivity.class);
            startActivity(intent);
        } else if (view == layoutAdvice)//意见反馈
        {
            Intent intent = new Intent(thisActivity, AdviceActivity.class);
            startActivity(intent);
        } else if (view == layoutAbout)//关于我们
        {
            Intent intent = new Intent(thisActivity, AboutActivity.class);
            startActivity(intent);
        } else if (view == myTjm)// 我要推广
        {
            Intent intent = new Intent(thisActivity, RecommendActivity.class);
            startActivity(intent);
        }
    }

    private void showShare() {

        // ShareSDK is initialised on every share before the OnekeyShare sheet is built with fixed
        // title, text and links; the image path comes from TEST_IMAGE, which can still be empty if
        // initImagePath has not finished, or null if it failed.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 通知栏图标
        oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
        // 标题
        oks.setTitle(getString(R.string.share));
        // 标题的网络链接
        oks.setTitleUrl("http://www.parcel-share.example/weixin/download.jsp");
        // 分享文本
        oks.setText("我正在使用快递来吧，赶快下载吧http://www.parcel-share.example/weixin/download.jsp");
        // 图片的本地路径
        oks.setImagePath(TEST_IMAGE);
        oks.setUrl("http://www.parcel-share.example/weixin/download.jsp");
        // 对这条分享的评论
        oks.setComment("我正在使用快递来吧，赶快下载吧");
        // 分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // 分享此内容的网站地址
        oks.setSiteUrl("http://www.parcel-share.example/weixin/download.jsp");
        // 启动分享GUI
        oks.show(this);
    }

    private void initImagePath() {
        String FILE_NAME = "/share_pic.jpg";
        try {
            // The external storage root is used only when storage is mounted and the directory
            // exists; otherwise the app's private files directory is used, giving for example
            // <files dir>/share_pic.jpg.
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())
                    && Environment.getExternalStorageDirectory().exists()) {
                TEST_IMAGE = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + FILE_NAME;
            } else {
                TEST_IMAGE = getApplication().getFilesDir().getAbsolutePath()
                        + FILE_NAME;
            }
            File file = new File(TEST_IMAGE);
            // An existing file is reused as it is, so the launcher icon is encoded to JPEG at
            // quality 100 only the first time for each location.
            if (!file.exists()) {
                file.createNewFile();
                Bitmap pic = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_launcher);
                FileOutputStream fos = new FileOutputStream(file);
                pic.compress(CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // Any failure, including storage or decode errors, leaves the share with a null image
            // path.
            TEST_IMAGE = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("打印按键");
        // Back only finishes, which returns to the screen that opened this one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//点击返回键判断
            System.out.println("打印返回");
            thisActivity.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Follows the same pattern as LoginActivity's task: doInBackground returns the response or
     * null, and reports exceptions through publishProgress with "-2".
     */
    class CheckVersionAsync extends AsyncTask<Map<String, String>, String, String> {
        protected String doInBackground(Map<String, String>... params) {
            String response = null;
            try {
                response = ServerCon.sendMessage(Constants.strGetlastversion, "post", params[0]);
            } catch (Exception e) {
                response = null;
                System.out.println("登录错误：" + e.getMessage());
                this.publishProgress("-2");
            }
            return response;
        }

        protected void onPreExecute() {
            DialogUtil.showProgressDialog(thisActivity, "正在检查,请稍后...");
        }

        protected void onPostExecute(String result) {
            DialogUtil.progressdialog.cancel();
            try {
                // The server sends the literal text "null" when there is no newer version;
                // anything else must be a JSON object with desc, downloadurl and version, or the
                // catch shows the generic error.
                if ("null".equals(result)) {
                    DialogUtil.showDialog(thisActivity, "您已经是最新版本了！", false);
                } else {
                    JSONObject version = new JSONObject(result);
                    String desc = version.getString("desc");
                    String downloadurl = version.getString("downloadurl");
                    String newversion = version.getString("version");

                    doNewVersionUpdate(thisActivity, newversion, desc, downloadurl);
                }
                System.out.println("服务器返回1：" + result);
            } catch (Exception ex) {
                System.out.println("错误：" + ex.getMessage());
                // A null result failed in doInBackground, which has shown the dialog already.
                if (result != null) {
                    DialogUtil.showDialog(thisActivity, "服务器交互错误！", false);
                }
            }
        }

        /**
         * Cancels the static progress dialog from onPreExecute, then shows either the generic
         * server-error text for "-2" or the value itself.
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
     * Passes everything unchanged to BaseActivity; the thisActivity parameter shadows the field of
     * the same name, so super receives whatever context the caller passed, here the activity
     * itself.
     */
    @Override
    public void doNewVersionUpdate(Context thisActivity, String newVerCode, String desc, String path) {
        super.doNewVersionUpdate(thisActivity, newVerCode, desc, path);
    }
}
