/*
 * Lets the user turn the payment password on or off and reach the reset screen, starting from the
 * "isSetPWD" flag in the intent extras. Turning the switch does not change anything at once: the
 * listener puts the switch back, asks for a password in PassValitationPopwindow, and sends
 * setPayPwd or deletePayPwd through ApiProvider. Only the server replies in handleActionSuccess or
 * handleActionError move the switch, the isSetpwd flag and the reset row. Creating a password
 * needs the stored user to have an identity card number; otherwise a dialog offers real-name
 * verification. Each success posts EVENT_PWDMIDFY on EventBus.
 */
package com.zenvimex.fbw.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.helper.EventModify;
import com.zenvimex.fbw.model.User;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.provider.DBProvider;
import com.zenvimex.fbw.view.PassValitationPopwindow;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.view.MyDialog;

import org.greenrobot.eventbus.EventBus;

public class PayPwdActivity extends BaseActivity {

    private ImageView imgBack;
    private SwitchCompat switchView;
    private RelativeLayout relPwdReset;
    private ApiProvider apiProvider;
    private DBProvider dbProvider;
    /**
     * 1 when a payment password exists, 0 otherwise; it decides which switch change means "enable"
     * and which means "disable".
     */
    private int isSetpwd = 0;
    private User mUser;

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_paypwd);
        setContent(R.layout.activity_paypwd);
        imgBack = (ImageView) findViewById(R.id.image_back);
        switchView = (SwitchCompat) findViewById(R.id.switchview_act_paypwd);
        relPwdReset = (RelativeLayout) findViewById(R.id.rel_act_paypwd_pwdreset);

    }

    @Override
    public void initData() {
        apiProvider = new ApiProvider(this, this);
        dbProvider = DBProvider.getinstance(this);
        // The launching intent must carry extras; a missing "isSetPWD" key reads as 0.
        isSetpwd = getIntent().getExtras().getInt("isSetPWD");
    }

    @Override
    public void loadDataAndFillView() {
        if (isSetpwd == 1) {
            switchView.setChecked(true);
            relPwdReset.setVisibility(View.VISIBLE);
        } else {
            switchView.setChecked(false);
            relPwdReset.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user is reloaded from the local database on every resume, so an identity card added
        // on the verification screen is seen when the user comes back.
        mUser = dbProvider.getUser(PreferenceHelper.getString("UID", ""));
    }

    @Override
    public void initListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayPwdActivity.this.finish();
            }
        });

        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i("---------", "------" + switchView.isChecked() + "-------" + isChecked);
                // the switch is reverted until the server confirms the change
                if (!isChecked && isSetpwd == 1) {
                    switchView.setChecked(true);
                    new PassValitationPopwindow(PayPwdActivity.this,
                            "请输入支付密码确保是本人操作", switchView, new PassValitationPopwindow.OnInputNumberCodeCallback() {
                        @Override
                        public void input(String number) {
                            apiProvider.deletePayPwd(number);
                        }
                    });
                } else if (isChecked && isSetpwd == 0) {
                    switchView.setChecked(false);
                    // An identity card number is required before a password can be created; null
                    // or empty opens the real-name dialog instead.
                    if (mUser.getIdentitycard() != null && !mUser.getIdentitycard().equals("")) {
                        new PassValitationPopwindow(PayPwdActivity.this,
                                "创建支付密码", switchView, new PassValitationPopwindow.OnInputNumberCodeCallback() {
                            @Override
                            public void input(String number) {

                                apiProvider.setPayPwd(number);
                            }
                        });
                    } else {
                        MyDialog.Builder builder=new MyDialog.Builder(PayPwdActivity.this);
                        builder.setTitle("实名认证");
                        builder.setMessage("开启支付密码需先完成实名认证");
                        builder.setPositiveButton("带我去认证", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(PayPwdActivity.this, RealNameVerifyActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        MyDialog myDialog=builder.create();
                        // The dialog closes only through its two buttons, not by a touch outside
                        // it.
                        myDialog.setCanceledOnTouchOutside(false);
                        myDialog.show();

                    }

                }

            }
        });

        relPwdReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayPwdActivity.this, PayPwdResetActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void handleActionError(String action, Object data) {
        super.handleActionError(action, data);
        if (action.equals("setPayPwd")) {
            showToast("密码创建失败");
            // On failure the switch goes back to the state isSetpwd still describes; that call
            // matches no listener branch, so no new popup opens.
            switchView.setChecked(false);
        } else if (action.equals("deletePayPwd")) {
            showToast("密码关闭失败");
            switchView.setChecked(true);
        }
    }

    @Override
    public void handleActionSuccess(String action, Object data) {
        super.handleActionSuccess(action, data);
        if (action.equals("setPayPwd")) {
            showToast("密码创建成功");
            // Other screens listening for EVENT_PWDMIDFY learn that the password state changed.
            EventBus.getDefault().post(new EventModify().setEventAction(EventModify.EVENT_PWDMIDFY));
            relPwdReset.setVisibility(View.VISIBLE);
            // isSetpwd is updated before setChecked, so the listener run by setChecked sees
            // matching values and opens nothing.
            isSetpwd = 1;
            switchView.setChecked(true);
        } else if (action.equals("deletePayPwd")) {
            showToast("密码关闭成功");
            EventBus.getDefault().post(new EventModify().setEventAction(EventModify.EVENT_PWDMIDFY));
            relPwdReset.setVisibility(View.GONE);
            isSetpwd = 0;
            switchView.setChecked(false);
        }
    }
}
