package com.liu.mframe.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.liu.mframe.Constants;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.common.ViewActionHandle;
import com.liu.mframe.common.ViewInit;
import com.liu.mframe.helps.VolleyErrorHelper;
import com.liu.mframe.net.ProviderClient;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Base of every activity. onCreate builds the window and then runs initViewFromXML, initData,
 * loadDataAndFillView and initListener, in that order; initViewFromXML calls setContent (and
 * setTitelBar), after which the views of both layouts are found with findViewById.
 * <p>
 * The window emulates a translucent status bar. The "front" status bar (coloured with
 * setFrontStatuColor) and the title bar are drawn over the content; the "back" status and title
 * bars are empty spaces of the same heights that push the content below them. Hiding a back bar
 * lets the content run under the front one; hiding a front bar removes it from view.
 */
public abstract class BaseActivity extends FragmentActivity implements ViewInit, ViewActionHandle {
    /**
     * Request code BussinessHelper.loginVerify starts LoginActivity with.
     */
    public static final int REQUEST_CODE_LOGIN = 810;
    /**
     * What a successful share sends to mHandler: arg2 is the action (Platform.ACTION_SHARE, 9)
     * and arg1 this code.
     */
    protected static final int SHARE_SUCCESS = 912;

    private View backStatuBar, backTitleBar, frontStatuBar;
    private FrameLayout frontTitleBar, contentLayout;
    private ProgressDialog progressDialog;
    private LoginSucessCallback loginSucessCallback;

    /**
     * Runs on the UI thread; every message goes to messageHand.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            messageHand(msg);
        }
    };

    /**
     * Finishes this activity when MainActivity exits the app.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(createWindowView());
        IntentFilter filter = new IntentFilter(Constants.GeneralBRAction_FinishActivity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter);
        }
        initViewFromXML();
        initData();
        loadDataAndFillView();
        initListener();
    }

    private View createWindowView() {
        int statuBarHeight = getStatuBarHeight();

        LinearLayout back = new LinearLayout(this);
        back.setOrientation(LinearLayout.VERTICAL);
        backStatuBar = new View(this);
        back.addView(backStatuBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statuBarHeight));
        // as high as the title bar drawn in front
        backTitleBar = new View(this) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                frontTitleBar.measure(widthMeasureSpec, heightMeasureSpec);
                setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), frontTitleBar.getMeasuredHeight());
            }
        };
        back.addView(backTitleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLayout = new FrameLayout(this);
        back.addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout front = new LinearLayout(this);
        front.setOrientation(LinearLayout.VERTICAL);
        frontStatuBar = new View(this);
        front.addView(frontStatuBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statuBarHeight));
        frontTitleBar = new FrameLayout(this);
        front.addView(frontTitleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout root = new FrameLayout(this);
        root.addView(back, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(front, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        return root;
    }

    /**
     * The system status bar's height where the window draws under it (KitKat on), else 0.
     */
    private int getStatuBarHeight() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return 0;
        }
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Inflates the activity's layout into the content area.
     */
    public void setContent(int layoutResId) {
        contentLayout.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResId, contentLayout, true);
    }

    /**
     * Inflates the title-bar layout into the title bar.
     */
    public void setTitelBar(int layoutResId) {
        frontTitleBar.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResId, frontTitleBar, true);
    }

    /**
     * Colours the status bar with a colour resource, e.g. R.color.colorPrimary.
     */
    public void setFrontStatuColor(int colorResId) {
        frontStatuBar.setBackgroundColor(ContextCompat.getColor(this, colorResId));
    }

    public void hideBackStatuBar() {
        backStatuBar.setVisibility(View.GONE);
    }

    public void showBackStatuBar() {
        backStatuBar.setVisibility(View.VISIBLE);
    }

    public void hideFrontStatuBar() {
        frontStatuBar.setVisibility(View.GONE);
    }

    public void hideBackTitleBar() {
        backTitleBar.setVisibility(View.GONE);
    }

    public void hideFrontTitleBar() {
        frontTitleBar.setVisibility(View.GONE);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog(String msg) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(msg);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Handles what mHandler receives; subclasses override it and call super.
     */
    protected void messageHand(Message msg) {
    }

    /**
     * Stores what to run once LoginActivity (started with request code 810) returns RESULT_OK.
     */
    public void setLoginSucessCallBack(LoginSucessCallback callback) {
        this.loginSucessCallback = callback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK && loginSucessCallback != null) {
            LoginSucessCallback callback = loginSucessCallback;
            loginSucessCallback = null;
            callback.initUserAndrefreshView();
            callback.onSuccessThen();
        }
    }

    public void QQLogin() {
        thirdPartyLogin(QQ.NAME);
    }

    public void weChatLogin() {
        thirdPartyLogin(Wechat.NAME);
    }

    public void weiBoLogin() {
        thirdPartyLogin(SinaWeibo.NAME);
    }

    /**
     * Signs in with the platform; on success thirdPartyLoginCallback runs on the UI thread.
     */
    private void thirdPartyLogin(String platformName) {
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        thirdPartyLoginCallback(platform);
                    }
                });
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                toastOnUiThread("授权失败");
            }

            @Override
            public void onCancel(Platform platform, int action) {
                toastOnUiThread("授权已取消");
            }
        });
        platform.authorize();
    }

    /**
     * Called on the UI thread after a third-party sign-in; platform.getDb() holds the user.
     */
    protected void thirdPartyLoginCallback(Platform platform) {
    }

    /**
     * Shares a web page to WeChat friends.
     */
    public void shareWechatWeb(String title, String text, String imageUrl, String url) {
        shareWeb(Wechat.NAME, title, text, imageUrl, url);
    }

    /**
     * Shares a web page to WeChat Moments.
     */
    public void shareWechatMomentsWeb(String title, String text, String imageUrl, String url) {
        shareWeb(WechatMoments.NAME, title, text, imageUrl, url);
    }

    /**
     * On success mHandler gets a message with arg2 Platform.ACTION_SHARE (9) and arg1 912.
     */
    private void shareWeb(String platformName, String title, String text, String imageUrl, String url) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_WEBPAGE);
        params.setTitle(title);
        params.setText(text);
        params.setImageUrl(imageUrl);
        params.setUrl(url);
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                Message msg = mHandler.obtainMessage(SHARE_SUCCESS, SHARE_SUCCESS, action);
                mHandler.sendMessage(msg);
                toastOnUiThread("分享成功");
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                toastOnUiThread("分享失败");
            }

            @Override
            public void onCancel(Platform platform, int action) {
                toastOnUiThread("分享已取消");
            }
        });
        platform.share(params);
    }

    private void toastOnUiThread(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(msg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(finishReceiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
        mHandler.removeCallbacksAndMessages(null);
        dismissProgressDialog();
        cancleAllRequest();
        super.onDestroy();
    }

    /**
     * Cancels this activity's pending requests, as LazyFragment does. Any exception is swallowed
     * so destruction completes.
     */
    protected void cancleAllRequest() {
        try {
            ProviderClient mclient = new ProviderClient(this, this, "");
            mclient.cancleAllRequest();
        } catch (Exception e) {

        }
    }

    @Override
    public void handleActionStart(String actionName, Object object) {

    }

    @Override
    public void handleActionFinish(String actionName, Object object) {

    }

    @Override
    public void handleActionError(String actionName, Object object) {
        if (actionName.equals("serverError") || actionName.equals("exception")) {
            String errorMessage = (String) object;
            // Messages of 10 or more characters use LENGTH_LONG.
            int showTime = Toast.LENGTH_SHORT;
            if (errorMessage != null) {
                if (errorMessage.length() >= 10) {
                    showTime = Toast.LENGTH_LONG;
                }
            }
            Toast.makeText(this, errorMessage, showTime).show();
            // A message containing this phrase also sends the relogin broadcast.
            if (errorMessage != null && errorMessage.contains("重新登录")) {
                sendBroadcast(new Intent("com.zenvimex.fbw.action.relogin"));
            }
        } else if (actionName.equals("volleyError")) {
            VolleyError volleyError = (VolleyError) object;
            String errorMessage = VolleyErrorHelper.getMessage(volleyError);
            int showTime = Toast.LENGTH_SHORT;
            if (errorMessage != null) {
                if (errorMessage.length() >= 10) {
                    showTime = Toast.LENGTH_LONG;
                }
            }
            // A null message falls back to this fixed text.
            if (errorMessage == null)
                errorMessage = "网络错误，请稍后再试！";
            Toast.makeText(this, errorMessage, showTime).show();
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {

    }
}
