/*
 * Checks the SMS code for the phone number passed in by LoginActivity and runs a 60-second resend
 * countdown. loadDataAndFillView starts the countdown by posting a delayed QCODE_TIME_MSG to
 * mHandler. messageHand reposts that message once a second until it re-enables the resend button.
 * A successful resend restarts the same countdown, and a failed one re-enables the button at once.
 * A successful login stores the session, posts EVENT_LOGIN and returns RESULT_OK so LoginActivity
 * closes too.
 */
package com.zenvimex.fbw.activity;

import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.helper.EventModify;
import com.zenvimex.fbw.model.User;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.provider.DBProvider;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.helps.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录验证短信验证码界面
 */

public class LoginVerifyActivity extends BaseActivity{


    private ImageView img_back;
    private TextView tv_notice;
    private TextView tv_login;
    private TextView tv_resend;
    private EditText ed_qcode;

    private String phoneNum;

    /**
     * Seconds left before a resend is allowed; each tick lowers it by one.
     */
    private int QcodeTime = 60;
    private static final int QCODE_TIME_MSG = 1;
    private ApiProvider apiProvider;
    private DBProvider dbProvider;

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_login_verify);
        setContent(R.layout.activity_loginverify);
        img_back = (ImageView) this.findViewById(R.id.image_back);
        tv_notice = (TextView) this.findViewById(R.id.text_act_loginverify_notice);
        tv_login = (TextView) this.findViewById(R.id.text_act_loginverify_login);
        tv_resend = (TextView) this.findViewById(R.id.text_act_loginverify_qcode);
        ed_qcode = (EditText) this.findViewById(R.id.edit_act_loginverify_qcode);
    }

    @Override
    public void initData() {
        // Requires a "phoneNum" extra; with no extras getExtras() returns null and this line
        // throws.
        phoneNum = (String) getIntent().getExtras().get("phoneNum");

        apiProvider = new ApiProvider(this,this);
        dbProvider = DBProvider.getinstance(this);

    }

    @Override
    protected void messageHand(Message msg) {
        super.messageHand(msg);
        if (msg.what == QCODE_TIME_MSG){
            // Trace from 60: ticks show 59 down to 1. The tick after that finds 1, re-enables the
            // button and does not repost, so the wait is about 60 seconds and the loop stops by
            // itself.
            if (QcodeTime == 1){
                tv_resend.setText("获取语音验证码");
                tv_resend.setEnabled(true);
            }else{
                QcodeTime -- ;
                tv_resend.setText(QcodeTime+"秒后重试");
                mHandler.sendEmptyMessageDelayed(QCODE_TIME_MSG,1000);
            }

        }
    }

    @Override
    public void loadDataAndFillView() {
        tv_resend.setText("获取语音验证码");
        QcodeTime = 60;
        tv_resend.setEnabled(false);
        mHandler.sendEmptyMessageDelayed(QCODE_TIME_MSG,1000);
        // The number is inserted into HTML so the font tag can color it within the sentence.
        tv_notice.setText(Html.fromHtml("请输入您的手机   <font color='#9a54c6'>"+phoneNum+"</font>" +"   收到的6位验证码"));
    }

    @Override
    public void initListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ed_qcode.getText().toString() != null && !ed_qcode.getText().toString().equals("")){
                    // Exactly six characters are required before the login request is sent; the
                    // other arguments are fixed values.
                    if (ed_qcode.getText().toString().length() != 6){
                        showToast("请输入6位验证码");
                    }else {
                        apiProvider.login(phoneNum,ed_qcode.getText().toString(),"","","0","");
                        showProgressDialog("登录中");
                    }
                }else{
                    showToast("请输入验证码");
                }
            }
        });

        tv_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends getCode with "2", where LoginActivity sends "1". The button stays enabled
                // until the success handler disables it and restarts the count.
                apiProvider.getCode(phoneNum, "2");
                showProgressDialog("获取语音验证码");
            }
        });
    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        if (actionName.equals("login")){
            dismissProgressDialog();
        }else if (actionName.equals("getCode")){
            dismissProgressDialog();
        }
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        if (actionName.equals("getCode")){
            // After a failed request the button is enabled at once, so the user can retry without
            // waiting.
            tv_resend.setEnabled(true);
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("login")) {
            User user = (User) object;
            if (user != null) {
                // Uses the same keys as LoginActivity's bound third-party case, so later screens
                // read one session format either way.
                dbProvider.addUser(user);// 保存用户信息
                PreferenceHelper.putBoolean("ISLOGIN", true);// 保存登录状态
                PreferenceHelper.putString("TOKEN", user.getToken());// 保存token
                PreferenceHelper.putString("UID", user.getMobile());// 保存登录用户的手机号
                PreferenceHelper.putLong("TOKEN_TIME",System.currentTimeMillis());//保存token生成的时间
                EventBus.getDefault().post(new EventModify().setEventAction(EventModify.EVENT_LOGIN));
                // LoginActivity treats RESULT_OK on its login request code as done and finishes
                // itself as well.
                setResult(RESULT_OK);
                finish();
            }
        } else if (actionName.equals("getCode")){
            tv_resend.setText("60秒后重试");
            QcodeTime = 60;
            tv_resend.setEnabled(false);
            mHandler.sendEmptyMessageDelayed(QCODE_TIME_MSG,1000);
        }
    }
}
