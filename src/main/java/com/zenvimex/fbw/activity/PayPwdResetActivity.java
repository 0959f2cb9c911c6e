/*
 * Offers two ways to reset the payment password. The first asks for the old password and then the
 * new one in two PassValitationPopwindow prompts, and sends both in resetPayPwd; a success shows a
 * toast, posts EVENT_PWDMIDFY and closes the screen. The second starts PwdRealNameVerifyActivity
 * for a result and closes this screen when it returns RESULT_OK.
 */
package com.zenvimex.fbw.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.helper.EventModify;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.view.PassValitationPopwindow;
import com.liu.mframe.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public class PayPwdResetActivity extends BaseActivity {

    private ImageView imgBack;
    private ApiProvider apiProvider;
    private RelativeLayout relPwdVerify;
    private RelativeLayout relRealNameVerify;
    /**
     * Request code that onActivityResult matches to recognise the real-name verification result.
     */
    private final int CODE_REQUEST_REALNAME = 722;

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_paypwdreset);
        setContent(R.layout.activity_paypwdreset);
        imgBack = (ImageView) findViewById(R.id.image_back);
        relPwdVerify = (RelativeLayout) findViewById(R.id.rel_act_paypwdreset_paypwd);
        relRealNameVerify = (RelativeLayout) findViewById(R.id.rel_act_paypwdreset_idverify);

    }

    @Override
    public void initData() {
        apiProvider = new ApiProvider(this, this);
    }

    @Override
    public void loadDataAndFillView() {
    }

    @Override
    public void initListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayPwdResetActivity.this.finish();
            }
        });

        relPwdVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PassValitationPopwindow(PayPwdResetActivity.this, "请输入原密码", relPwdVerify, new PassValitationPopwindow.OnInputNumberCodeCallback() {
                    @Override
                    public void input(final String oldpwd) {

                        // The new-password prompt opens only after an old password is entered; the
                        // old one is kept through the final oldpwd parameter.
                        new PassValitationPopwindow(PayPwdResetActivity.this, "请输入新密码", relPwdVerify, new PassValitationPopwindow.OnInputNumberCodeCallback() {
                            @Override
                            public void input(String newpwd) {
                                // On this path the last two arguments are sent as empty strings.
                                apiProvider.resetPayPwd("1",oldpwd,newpwd,"","");
                            }
                        });
                    }
                });
            }
        });

        relRealNameVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayPwdResetActivity.this, PwdRealNameVerifyActivity.class);
                startActivityForResult(intent, CODE_REQUEST_REALNAME);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the verification screen closes this screen; a cancel leaves it
        // open.
        if (requestCode == CODE_REQUEST_REALNAME && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void handleActionSuccess(String action, Object data) {
        super.handleActionSuccess(action, data);
        if (action.equals("resetPayPwd")) {
            showToast("新密码设置成功");
            EventBus.getDefault().post(new EventModify().setEventAction(EventModify.EVENT_PWDMIDFY));
            this.finish();
        }
    }
}
