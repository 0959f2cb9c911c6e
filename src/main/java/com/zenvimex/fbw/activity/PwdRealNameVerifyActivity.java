/*
 * Lets a user reset a password by proving identity with an ID number and a real name. The submit
 * listener checks the ID with IDHelper, then weighs the name's length and matches it against an
 * allowed-character pattern. Only when every check passes does it open PassValitationPopwindow to
 * ask for a new password. That password goes to ApiProvider.resetPayPwd together with the
 * validated name and ID. The handleAction overrides then react to the "resetPayPwd" action name.
 */
package com.zenvimex.fbw.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.helper.EventModify;
import com.zenvimex.fbw.helper.IDHelper;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.view.PassValitationPopwindow;
import com.liu.mframe.base.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * 根据实名认证信息重设密码
 */

public class PwdRealNameVerifyActivity extends BaseActivity{
    private ImageView imgback ;
    private TextView tvSubmit ;
    private EditText edID ,edName ;
    private ApiProvider apiProvider ;
    /**
     * Set on each submit click and read later by the popup callback, so the request carries the
     * values that passed validation.
     */
    private String idString ,nameString ;

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_pwdrealnameverify);
        setContent(R.layout.activity_pwdrealnameverify);

        imgback = (ImageView) findViewById(R.id.image_back);
        tvSubmit = (TextView) findViewById(R.id.text_act_realnameverify_submit);
        edID = (EditText) findViewById(R.id.edit_act_realname_id);
        edName = (EditText) findViewById(R.id.edit_act_realname_name);
    }

    @Override
    public void initData() {
        // Created once and used by the submit flow; its results are matched below by action name.
        apiProvider = new ApiProvider(this,this);
    }

    @Override
    public void loadDataAndFillView() {

    }

    @Override
    public void initListener() {

        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                boolean isCN = false ;
                idString = edID.getText().toString() ;
                // The checks run in order and stop at the first failure, each with its own toast;
                // the name is read only after the ID passes.
                if(TextUtils.isEmpty(idString)){
                    showToast("身份证不能为空!");
                }else if(!IDHelper.isIDCard(idString)){
                    showToast("不是正确的身份证号,请重新输入!");
                }else {
                    nameString = edName.getText().toString() ;
                    if(TextUtils.isEmpty(nameString)){
                        showToast("姓名不能为空!");
                    }else{

                        // 半角字符计 1，其余字符计 2
                        int count = 0 ;
                        // Example: "Tom" weighs 3 and is rejected, while a two-character Chinese
                        // name weighs 4 and passes.
                        char[] cs = nameString.toCharArray();
                        for (int i = 0; i < cs.length; i++)
                        {
                            if(cs[i]>=0x0001 && cs[i]<=0x007e||0xff60<=cs[i] && cs[i]<=0xff9f){
                                count++;
                            }else{
                                count+=2 ;
                            }
                        }
                        // Accepts weights from 4 to 16 inclusive; an empty name never reaches here
                        // because of the earlier check.
                        if(count > 16||count<4){
                            showToast("4-16个字符，支持中文、数字、字母、不能为纯数字");
                        }else{

                            // Whole-string match of CJK unified ideographs, Latin letters, digits,
                            // dot, underscore and hyphen, so a space or any other symbol fails
                            // even when the length passed.
                            Pattern p = Pattern.compile("^[\\u4E00-\\u9FFFA-Za-z0-9\\._-]{1,}$");
                            Matcher m =p.matcher(nameString);
                            isCN =m.matches();

                            if(!isCN){
                                showToast("4-16个字符，支持中文、数字、字母、不能为纯数字");
                            }else{
                                // The popup is anchored to the submit button, and nothing is sent
                                // until it delivers a password to its callback.
                                new PassValitationPopwindow(PwdRealNameVerifyActivity.this,
                                        "请输入新密码", tvSubmit, new PassValitationPopwindow.OnInputNumberCodeCallback() {
                                            @Override
                                            public void input(String pwd) {

                                                // The first two arguments are fixed values. The
                                                // progress dialog shown next is closed in
                                                // handleActionFinish.
                                                apiProvider.resetPayPwd("2","",pwd,nameString,idString);
                                                showProgressDialog("");

                                            }
                                        });
                            }

                        }
                    }
                }
            }
        });
    }

    @Override
    public void handleActionFinish(String actionType, Object result) {
        super.handleActionFinish(actionType, result);
        // Only the reset request's completion closes the dialog; other actions are left to the
        // base class.
        if(actionType.equals("resetPayPwd")){
            dismissProgressDialog();
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object result) {
        super.handleActionSuccess(actionName, result);
        // Posts EVENT_PWDMIDFY for subscribers and sets RESULT_OK for a caller that started this
        // screen for a result, then closes.
        if(actionName.equals("resetPayPwd")){
            showToast("密码重置成功");
            EventBus.getDefault().post(new EventModify().setEventAction(EventModify.EVENT_PWDMIDFY));
            setResult(RESULT_OK);
            finish();
        }
    }
}
