/*
 * Collects a real name and ID number, validates them and submits them through ApiProvider.inputID.
 * The current User is loaded from DBProvider by the "UID" preference. The submit click writes the
 * new name and ID into that object before the request. Only the success callback saves it back,
 * posts EVENT_USERVERIFY and closes the screen. Validation runs the ID check, then a non-empty
 * name, a weighted length of 4 to 16, and an allowed-character pattern.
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
import com.zenvimex.fbw.model.User;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.provider.DBProvider;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.helps.PreferenceHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * 实名认证
 */

public class RealNameVerifyActivity extends BaseActivity {
    private TextView tvSubmit ;
    private EditText edId,edName ;
    private ImageView imgback ;
    private User mUser ;
    private ApiProvider apiProvider ;
    private DBProvider dbProvider ;
    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_realname);
        setContent(R.layout.activity_realnameverify);

        imgback = (ImageView) findViewById(R.id.image_back);
        tvSubmit = (TextView) findViewById(R.id.text_act_realnameverify_submit);
        edId = (EditText) findViewById(R.id.edit_act_realname_idverify);
        edName = (EditText) findViewById(R.id.edit_act_realname_name);

    }

    @Override
    public void initData() {
        apiProvider =new ApiProvider(this,this);
        dbProvider = DBProvider.getinstance(this);
    }

    @Override
    public void loadDataAndFillView() {
        // Loads the stored user for the saved UID; this object is edited on submit and written
        // back on success.
        mUser = dbProvider.getUser(PreferenceHelper.getString("UID",""));
    }

    @Override
    public void initListener() {

        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isCN =false;

                String idString = edId.getText().toString() ;
                // Each failed check shows its own toast and stops; nothing is sent until all of
                // them pass.
                if(TextUtils.isEmpty(idString)){
                    showToast("身份证不能为空!");
                }else if(!IDHelper.isIDCard(idString)){
                    showToast("不是正确的身份证号,请重新输入!");
                }else {
                    String nameString = edName.getText().toString() ;
                    if(TextUtils.isEmpty(nameString)){
                        showToast("姓名不能为空!");
                    }else{
                        // 半角字符计 1，其余字符计 2
                        int count = 0 ;
                        // Example: "Tom" weighs 3 and is rejected, while two Chinese characters
                        // weigh 4 and pass.
                        char[] cs = nameString.toCharArray();
                        for (int i = 0; i < cs.length; i++)
                        {
                            if(cs[i]>=0x0001 && cs[i]<=0x007e||0xff60<=cs[i] && cs[i]<=0xff9f){
                                count++;
                            }else{
                                count+=2 ;
                            }
                        }
                        // The weighted count must lie from 4 to 16 inclusive.
                        if(count > 16||count<4){
                            showToast("4-16个字符，支持中文、数字、字母、不能为纯数字");
                        }else{
                            // Every character must be a CJK unified ideograph, a Latin letter, a
                            // digit, a dot, an underscore or a hyphen.
                            Pattern p = Pattern.compile("^[\\u4E00-\\u9FFFA-Za-z0-9\\._-]{1,}$");
                            Matcher m =p.matcher(nameString);
                            isCN =m.matches();

                            if(!isCN){
                                showToast("4-16个字符，支持中文、数字、字母、不能为纯数字");
                            }else{
                                // The user object changes before the reply arrives, but the
                                // database is updated only by addUser in handleActionSuccess.
                                apiProvider.inputID(nameString,idString);
                                mUser.setRealname(nameString);
                                mUser.setIdentitycard(idString);
                                showProgressDialog("");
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
        // Closes the dialog shown at submit, and only for this request.
        if(actionType.equals("inputID")){
            dismissProgressDialog();
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object result) {
        super.handleActionSuccess(actionName, result);
        // Posts EVENT_USERVERIFY, then persists the updated user with addUser before finishing.
        if(actionName.equals("inputID")){
        EventBus.getDefault().post(new EventModify().setEventAction(EventModify.EVENT_USERVERIFY));
        dbProvider.addUser(mUser);
        showToast("提交验证信息成功!");
        finish();
        }
    }
}
