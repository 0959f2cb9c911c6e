/*
 * Logs the user in either by phone number or through WeChat, QQ or Sina Weibo, chaining
 * ApiProvider requests whose results return through handleActionSuccess, keyed by action name. The
 * phone path asks isFirstLogin and shows UserAgreementActivity on a first login. It then requests
 * a code and opens LoginVerifyActivity. The third-party path verifies the platform user id: a
 * registered account's session is stored locally, and an unbound one goes to
 * ThirdPartyLoginActivity to collect a phone number. A child screen returning RESULT_OK under
 * CODE_REQUEST_LOGINOK makes this screen return RESULT_OK and close as well.
 */
package com.zenvimex.fbw.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.helper.EventModify;
import com.zenvimex.fbw.model.User;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.provider.DBProvider;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.helps.PreferenceHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录
 */

public class LoginActivity extends BaseActivity{

    private ImageView img_back;
    private ImageView img_weibo;
    private ImageView img_weixin;
    private ImageView img_qq;
    private EditText ed_phone;
    private TextView tv_nextstep;

    /**
     * The number that passed validation; the agreement and code steps reuse it, so it must stay
     * set while those requests are in flight.
     */
    private String phoneNum;
    /**
     * Profile data and platform code captured by thirdPartyLoginCallback, forwarded to
     * ThirdPartyLoginActivity when the account is not yet bound.
     */
    private String name = "";
    private String icon = "";
    private String openId = "";
    private String type = "";

    /**
     * Used for both LoginVerifyActivity and ThirdPartyLoginActivity, since either one completing a
     * login ends this screen the same way.
     */
    private final int CODE_REQUEST_LOGINOK = 777;
    private final int CODE_REQUEST_AGREEMENT = 788;

    private ApiProvider apiProvider;
    private DBProvider dbProvider;


    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_login);
        setContent(R.layout.activity_login);
        img_back = (ImageView) this.findViewById(R.id.image_back);
        img_weibo = (ImageView) this.findViewById(R.id.img_act_login_weibo);
        img_weixin = (ImageView) this.findViewById(R.id.img_act_login_weixin);
        img_qq = (ImageView) this.findViewById(R.id.img_act_login_qq);
        tv_nextstep = (TextView) this.findViewById(R.id.text_act_login_nextstep);
        ed_phone = (EditText) this.findViewById(R.id.edit_act_login_phoneNum);
    }

    @Override
    public void initData() {
        apiProvider = new ApiProvider(this,this);
        dbProvider = DBProvider.getinstance(this);
    }

    @Override
    public void loadDataAndFillView() {

    }

    @Override
    public void initListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        img_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QQLogin();
            }
        });

        img_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weChatLogin();
            }
        });

        img_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weiBoLogin();
            }
        });

        tv_nextstep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ed_phone.getText().toString() != null && !ed_phone.getText().toString().equals("")){
                    // Needs a 1, then one of 3, 4, 5, 7 or 8, then nine digits, eleven characters
                    // in all. find() looks for that run anywhere in the text, not only as the
                    // whole input.
                    Pattern p = Pattern.compile("[1][3,4,5,7,8][0-9]{9}");
                    Matcher matcher = p.matcher(ed_phone.getText().toString());
                    if (!matcher.find()){
                        showToast("请填写11位正确的手机号码！");
                    }else {
                        phoneNum = ed_phone.getText().toString();
                        apiProvider.isFirstLogin(phoneNum);
                        // This dialog is closed in handleActionFinish when the isFirstLogin
                        // request finishes.
                        showProgressDialog("");
                    }
                }else{
                    showToast("请填写您的手机号！");
                }
            }
        });

        ed_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The next-step button is enabled only at exactly 11 characters, the same length
                // the pattern expects.
                if (charSequence.length() == 11){
                    tv_nextstep.setEnabled(true);
                }else {
                    tv_nextstep.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void thirdPartyLoginCallback(Platform platform) {
        super.thirdPartyLoginCallback(platform);
        name = platform.getDb().getUserName();
        icon = platform.getDb().getUserIcon();
        openId = platform.getDb().getUserId();

        // Platform codes sent to the server: WeChat 1, QQ 2, Weibo 3. Any other platform leaves
        // type unchanged, which is empty until a first match.
        if (platform.getName().equals( Wechat.NAME)){
            type = "1";
        }else if (platform.getName().equals( QQ.NAME)){
            type = "2";
        }else if (platform.getName().equals( SinaWeibo.NAME)){
            type = "3";
        }

        apiProvider.thirdLoginVerify(openId,type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_REQUEST_LOGINOK && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }else if (requestCode == CODE_REQUEST_AGREEMENT && resultCode == RESULT_OK){
            apiProvider.getCode(phoneNum, "1");
            showProgressDialog("");
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("thirdLoginVerify")){
            User user = (User) object;
            if (user != null){
                // "1" means the platform account is already bound. The user is saved to the
                // database, and the token, the mobile number used as user id and the save time go
                // into preferences before EVENT_LOGIN is posted.
                if (user.getIsregistered().equals("1")){
                    dbProvider.addUser(user);// 保存用户信息
                    PreferenceHelper.putBoolean("ISLOGIN",true);// 保存登录状态
                    PreferenceHelper.putString("TOKEN",user.getToken());//保存token
                    PreferenceHelper.putString("UID",user.getMobile());//保存登录用户的手机号（即为登录用户唯一标识）
                    PreferenceHelper.putLong("TOKEN_TIME",System.currentTimeMillis());//保存token生成的时间
                    EventBus.getDefault().post(new EventModify().setEventAction(EventModify.EVENT_LOGIN));
                    setResult(RESULT_OK);
                    finish();
                }else{//绑定账号(第三方登录成功，但还没有绑定手机号)
                    Intent intent = new Intent(LoginActivity.this,ThirdPartyLoginActivity.class);//跳转到第三方登录界面,让用户输入手机号进行绑定
                    intent.putExtra("openid",openId);
                    intent.putExtra("type",type);
                    intent.putExtra("name",name);
                    intent.putExtra("icon",icon);
                    // The outcome comes back through onActivityResult under CODE_REQUEST_LOGINOK,
                    // where RESULT_OK closes this screen too.
                    startActivityForResult(intent,CODE_REQUEST_LOGINOK);
                }
            }
        }else if (actionName.equals("getCode")){//获取验证码成功后跳转到校验验证码的界面
            Intent intent = new Intent(LoginActivity.this,LoginVerifyActivity.class);
            intent.putExtra("phoneNum",phoneNum);
            startActivityForResult(intent,CODE_REQUEST_LOGINOK);
        }else if (actionName.equals("isFirstLogin")){
            // The cast assumes the isFirstLogin result arrives as a String.
            String result = (String) object;
            if (result.equals("1")){//不是第一次登录，直接就获取验证码
                apiProvider.getCode(phoneNum,"1");
            }else{//第一次登录
                Intent intent = new Intent(LoginActivity.this,UserAgreementActivity.class);
                intent.putExtra("phoneNum",phoneNum);
                startActivityForResult(intent,CODE_REQUEST_AGREEMENT);
            }
        }
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);

    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        // Closes the progress dialog once any of the three requests reports finishing.
        if (actionName.equals("thirdLoginVerify")){
            dismissProgressDialog();
        }else if (actionName.equals("getCode")){
            dismissProgressDialog();
        }else if (actionName.equals("isFirstLogin")){
            dismissProgressDialog();
        }
    }
}
