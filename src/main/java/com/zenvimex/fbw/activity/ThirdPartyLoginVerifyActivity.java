/*
 * Verifies a phone code for the third-party login and completes the sign-in. The extras passed by
 * ThirdPartyLoginActivity (openid, type, name, icon, phoneNum) are read in initData and sent with
 * the typed code to the login call. A countdown kept in QcodeTime and driven by delayed
 * QCODE_TIME_MSG messages keeps the resend button disabled for about 60 seconds. It starts when
 * the screen is filled and again after each successful resend. A successful login stores the user
 * in the database and in preferences, posts a login event and returns RESULT_OK to the caller.
 */
package com.zenvimex.fbw.activity;

import android.os.Bundle;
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
import com.liu.mframe.net.ImageViewLoader;

import org.greenrobot.eventbus.EventBus;

public class ThirdPartyLoginVerifyActivity extends BaseActivity{

    /**
     * Message id that the countdown posts to mHandler and that messageHand handles.
     */
    private static final int	QCODE_TIME_MSG	= 1;


    private String openID,name,icon,type,phoneNum;
    /**
     * Seconds left in the resend countdown; it rests at 1 once a countdown has run out, and
     * handleActionFinish reads that value to decide whether resend may be enabled again.
     */
    private int QcodeTime=60;

    private ApiProvider apiProvider;
    private DBProvider dbProvider;

    private ImageView img_back,img_avatar;
    private TextView tv_name,tv_resend,tv_login,tv_notice;
    private EditText ed_qcode;

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_thirdpartylogin_verify);
        setContent(R.layout.activity_thirdpartyloginverify);
        img_back=(ImageView)findViewById(R.id.image_back);
        img_avatar=(ImageView)findViewById(R.id.img_act_thirdpartyloginverify_avatar);
        tv_login=(TextView)findViewById(R.id.text_act_thirdpartyloginverify_login);
        tv_name=(TextView)findViewById(R.id.text_act_thirdpartyloginverify_username);
        tv_notice=(TextView)findViewById(R.id.text_act_thirdpartyloginverify_notice);
        tv_resend=(TextView)findViewById(R.id.text_act_thirdpartyloginverify_resend);

        ed_qcode=(EditText) findViewById(R.id.edit_act_thirdpartyloginverify_qcode);
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            openID=bundle.getString("openid");
            type=bundle.getString("type");
            name=bundle.getString("name");
            icon=bundle.getString("icon");
            phoneNum=bundle.getString("phoneNum");
        }
        apiProvider = new ApiProvider(this,this);
        dbProvider = DBProvider.getinstance(this);
    }

    @Override
    protected void messageHand(Message msg) {
        super.messageHand(msg);
        switch (msg.what) {
            case QCODE_TIME_MSG:
                // From 60, the ticks show 59 down to 1; the tick that finds 1 restores the label
                // and enables resend without posting again, so the chain stops and the value stays
                // at 1.
                if (QcodeTime == 1) {
                    tv_resend.setText("获取语音验证码");
                    tv_resend.setEnabled(true);
                }else {
                    QcodeTime--;
                    tv_resend.setText(QcodeTime + "秒后重试");
                    mHandler.sendEmptyMessageDelayed(QCODE_TIME_MSG, 1000);
                }
                break;
        }
    }

    @Override
    public void loadDataAndFillView() {
        ImageViewLoader.loadImageCircle(this,img_avatar,icon,R.mipmap.fbwicon);
        tv_name.setText(name);
        tv_resend.setText("获取语音验证码");
        QcodeTime=60;
        tv_resend.setEnabled(false);
        // The first countdown begins as soon as the screen is filled, so resend stays disabled for
        // its first minute.
        mHandler.sendEmptyMessageDelayed(QCODE_TIME_MSG, 1000);

        // Builds the notice as HTML so the phone number appears in its own font colour between the
        // surrounding text.
        tv_notice.setText(Html.fromHtml("请输入您的手机   <font color='#9a54c6'>"+phoneNum+"</font>   收到的6位验证码"));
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
                if (ed_qcode.getText().toString()==null || ed_qcode.getText().toString().equals("")){
                    showToast("请输入验证码");
                }else{
                    // Only the length is checked, so any six characters are sent to login.
                    if (ed_qcode.getText().toString().length()!=6){
                        showToast("请输入6位验证码");
                    }else {
                        // The arguments go in this order: phone, code, icon, name, type, openID.
                        apiProvider.login(phoneNum,ed_qcode.getText().toString(),icon,name,type,openID);
                        showProgressDialog("登录中");
                    }
                }
            }
        });

        tv_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends phoneNum with "2", whereas ThirdPartyLoginActivity sends "1"; a success
                // restarts the countdown in handleActionSuccess.
                apiProvider.getCode(phoneNum,"2");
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
            // Re-enabled only when the request failed, so it can be retried: success has already
            // started a new countdown (QcodeTime 60), which re-enables it when it runs out.
            tv_resend.setEnabled(QcodeTime == 1);
            dismissProgressDialog();
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("login")){
            User user=(User) object;
            // A null user leaves the screen open with nothing saved, though handleActionFinish
            // still dismisses the dialog.
            if (user!=null){
                dbProvider.addUser(user);
                // Other code can read the signed-in state from these preference keys and from the
                // EventBus login event; TOKEN_TIME holds the time in milliseconds when the token
                // was stored.
                PreferenceHelper.putBoolean("ISLOGIN", true);
                PreferenceHelper.putString("TOKEN", user.getToken());
                PreferenceHelper.putString("UID", user.getMobile());
                PreferenceHelper.putLong("TOKEN_TIME", System.currentTimeMillis());
                EventBus.getDefault().post(new EventModify().setEventAction(EventModify.EVENT_LOGIN));
                // ThirdPartyLoginActivity waits for this RESULT_OK under request code 5678 so that
                // it can close too.
                setResult(RESULT_OK);
                finish();
            }
        }else if (actionName.equals("getCode")){
            tv_resend.setText("60秒后重试");
            // Restarts the same chain as loadDataAndFillView: the label shows 60 at once, and the
            // first tick changes it to 59.
            QcodeTime=60;
            tv_resend.setEnabled(false);
            mHandler.sendEmptyMessageDelayed(QCODE_TIME_MSG, 1000);
        }
    }

}
