/*
 * Collects and checks a phone number for a user arriving from a third-party sign-in, then runs the
 * steps that come before code verification. The openid, type, name and icon extras are read in
 * initData and shown as the avatar and name. Later they are forwarded, with the phone number, to
 * ThirdPartyLoginVerifyActivity. A valid number triggers isFirstLogin, whose result either
 * requests a code at once or first routes through UserAgreementActivity, whose RESULT_OK then
 * requests the code. A successful code request opens the verify screen, and that screen's
 * RESULT_OK is passed back to this activity's caller before it finishes.
 */
package com.zenvimex.fbw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.provider.ApiProvider;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.net.ImageViewLoader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThirdPartyLoginActivity extends BaseActivity{
    /**
     * These are filled only when the launching intent carries extras; otherwise they stay null and
     * are forwarded as such to the verify screen.
     */
    private String openID,name,icon,type;

    private ApiProvider apiProvider;

    private ImageView img_back;
    private ImageView img_avater;
    private TextView tvUserName,tvNextStep;
    private EditText edPhoneNum;

    /**
     * Assigned only after the number passes the pattern and before isFirstLogin is sent, because
     * the later getCode call in onActivityResult reuses it.
     */
    private String phoneNum;
    /**
     * Request code for UserAgreementActivity; onActivityResult matches it to request a code once
     * the agreement returns RESULT_OK.
     */
    private final int CODE_REQUEST_AGREEMENT = 788;

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_thirdpartylogin);
        setContent(R.layout.activity_thirdpartylogin);
        img_back=(ImageView)findViewById(R.id.image_back);
        img_avater=(ImageView)findViewById(R.id.img_act_thirdpartylogin_avatar);
        tvNextStep=(TextView)findViewById(R.id.text_act_thirdpartylogin__nextstep);
        tvUserName=(TextView)findViewById(R.id.text_act_thirdpartylogin_username);
        edPhoneNum=(EditText) findViewById(R.id.edit_act_thirdpartylogin_phoneNum);
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            openID=bundle.getString("openid");
            type=bundle.getString("type");
            name=bundle.getString("name");
            icon=bundle.getString("icon");
        }
        apiProvider = new ApiProvider(this,this);
    }

    @Override
    public void loadDataAndFillView() {
        ImageViewLoader.loadImageCircle(this,img_avater,icon,R.mipmap.fbwicon);
        tvUserName.setText(name);
    }

    @Override
    public void initListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edPhoneNum.getText().toString()==null || edPhoneNum.getText().toString().equals("")){
                    showToast("请填写您的手机号！");
                }else {
                    // The pattern needs a 1, then one of 3, 4, 5, 7 or 8, then nine digits, so 11
                    // digits in all: 13812345678 passes, while 12812345678 fails on its second
                    // digit.
                    Pattern p = Pattern.compile("[1][3,4,5,7,8][0-9]{9}");
                    Matcher m = p.matcher(edPhoneNum.getText().toString());
                    if (!m.find()) {
                        //如果没找到就
                        showToast("请填写11位正确的手机号码！");
                    } else {
                        phoneNum=edPhoneNum.getText().toString();
                        apiProvider.isFirstLogin(phoneNum);
                        // The dialog shown here is dismissed in handleActionFinish when
                        // isFirstLogin finishes.
                        showProgressDialog("");
                    }
                }
            }
        });

        edPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Enables the next-step button only at exactly 11 characters: typing a 10th or
                // 12th character leaves it disabled.
                if (charSequence.length() == 11){
                    tvNextStep.setEnabled(true);
                }else {
                    tvNextStep.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }


    /**
     * 1   调登录接口成功，关闭此页面，并 finish
     * 2   用户协议页面返回同意后，请求验证码
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 5678 is the request code used when starting ThirdPartyLoginVerifyActivity, which returns
        // RESULT_OK after a completed login, so this screen hands RESULT_OK to its own caller and
        // closes as well.
        if (requestCode == 5678 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();

        }else if (requestCode==CODE_REQUEST_AGREEMENT && resultCode==RESULT_OK){
            // Relies on phoneNum having been set by the next-step click before the agreement page
            // was opened.
            apiProvider.getCode(phoneNum,"1");
            showProgressDialog("");
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("getCode")){
            // Forwards all four third-party extras plus the number, because the verify screen
            // reads them from its own intent and sends them with its login call.
            Intent intent = new Intent(this,ThirdPartyLoginVerifyActivity.class);
            intent.putExtra("phoneNum",phoneNum);
            intent.putExtra("openid", openID);
            intent.putExtra("type", type);
            intent.putExtra("name", name);
            intent.putExtra("icon", icon);
            startActivityForResult(intent,5678);
        }else if (actionName.equals("isFirstLogin")){
            // The result is read as a String: "1" skips the agreement page and requests a code
            // directly, and any other value sends the user to UserAgreementActivity first.
            if(((String)object).equals("1")){
                apiProvider.getCode(phoneNum,"1");
                showProgressDialog("");
            }else{
                Intent intent=new Intent(this,UserAgreementActivity.class);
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
        // Both request types show a progress dialog when they are sent, so each is dismissed here
        // when it finishes.
        if (actionName.equals("getCode")){
            dismissProgressDialog();
        }else if (actionName.equals("isFirstLogin")){
            dismissProgressDialog();
        }
    }
}
