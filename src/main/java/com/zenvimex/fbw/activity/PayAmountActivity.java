/*
 * Lets the user type a payment amount for a shop on a custom keypad, confirm it in a dialog that
 * shows any red-bag deduction, and pay from their account balance. Keypad taps build the string
 * field amount, which tvAmount mirrors. The check button parses that text into amountNeed and, if
 * the shop allows payment today and its cap is not exceeded, opens the dialog. Opening the dialog
 * requests getRedbagmax: its success stores amountRedbag, and its finish recomputes amountActual
 * and fills the dialog. Confirming compares the balance with amountActual, then either asks for
 * the pay password (checkPayPwd, whose success calls payToShop) or calls payToShop directly. The
 * payToShop result routes to the recharge, success or failure screen.
 */
package com.zenvimex.fbw.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.helper.EventModify;
import com.zenvimex.fbw.model.PayStatus;
import com.zenvimex.fbw.model.Shop;
import com.zenvimex.fbw.model.User;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.provider.DBProvider;
import com.zenvimex.fbw.view.ExpandGridView;
import com.zenvimex.fbw.view.NumberAdapter;
import com.zenvimex.fbw.view.PassValitationPopwindow;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.helps.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;

public class PayAmountActivity extends BaseActivity {

    /**
     * Digits typed so far, e.g. "12.5". It starts empty and is the only text the keypad writes to
     * tvAmount, so the check handler can read the amount back from that view.
     */
    private String amount = "";

    private ImageView imgback;

    private ExpandGridView numberGridView;

    private NumberAdapter mNumberAdapter;

    private TextView tvAmount;

    private TextView tvNotice;

    private TextView tvShopName;

    private TextView tvadd;

    private TextView tvCheck;

    private Shop shop;

    //输入 数字 删除 按钮
    private final static int NUMBER_BUTTON_DOT = 9;
    /**
     * Positions 9, 10 and 11 are the dot, zero and delete keys. Positions 0 to 8 are the digits 1
     * to 9, because the click handler appends position + 1.
     */
    private final static int NUMBER_BUTTON_ZERO = 10;
    private final static int NUMBER_BUTTON_DELETE = 11;


    /**
     * amountNeed is the parsed entry and is what payToShop sends. amountActual is what the balance
     * is checked against: amountNeed minus amountRedbag once getRedbagmax finishes.
     */
    private double amountNeed;
    private double amountActual;
    private double amountRedbag;

    private ApiProvider apiProvider;

    private DBProvider dbProvider;
    /**
     * Loaded from the local database by the "UID" preference. Its balance and pay-password flag
     * decide which confirm path runs.
     */
    private User mUser;


    /**
     * Reassigned each time showPayDialog inflates a new dialog, so handleActionFinish writes into
     * the dialog that is currently open.
     */
    private TextView tvAmountNeed;
    private TextView tvAmountActual;
    private TextView tvAmountRedbag;

    @Override
    public void initViewFromXML() {

        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_payamount);
        setContent(R.layout.activity_payamount);

        imgback = (ImageView) findViewById(R.id.image_back);
        numberGridView = (ExpandGridView) findViewById(R.id.numbers_gridView);
        tvAmount = (TextView) findViewById(R.id.text_act_payamount_amount);
        tvCheck = (TextView) findViewById(R.id.text_act_payamount_check);
        tvNotice = (TextView) findViewById(R.id.text_act_payamount_notice);
        tvadd = (TextView) findViewById(R.id.text_act_payamount_add);
        tvShopName = (TextView) findViewById(R.id.text_title);

    }

    @Override
    public void initData() {
        // The caller must pass a Shop extra under "shop"; every later step reads shop.
        shop = (Shop) getIntent().getExtras().get("shop");
        dbProvider = DBProvider.getinstance(this);
        mUser = dbProvider.getUser(PreferenceHelper.getString("UID", ""));
        apiProvider = new ApiProvider(this, this);

    }

    @Override
    public void loadDataAndFillView() {
        tvNotice.setText("温馨提示:" + shop.getPayinfo());
        tvShopName.setText(shop.getName());
        tvadd.setText(shop.getAddress());
        mNumberAdapter = new NumberAdapter(this, true);
        numberGridView.setAdapter(mNumberAdapter);
        numberGridView.setVerticalSpacing(1);
        numberGridView.setHorizontalSpacing(1);

    }

    @Override
    public void initListener() {
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        numberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == NUMBER_BUTTON_DOT) {

                    // Allows at most one dot. An empty amount becomes ".", which the check handler
                    // rejects when parsing fails.
                    if (!amount.contains(".")) {
                        amount += ".";
                        tvAmount.setText(amount);
                    }

                } else if (position == NUMBER_BUTTON_DELETE) {

                    // Delete on empty input is ignored; otherwise substring(0, -1) would throw.
                    if (amount.length() == 0) {
                        return;
                    }
                    amount = amount.substring(0, amount.length() - 1);
                    tvAmount.setText(amount);

                } else {

                    //小数点后已有一位数字，则点击后不加数字
                    if (amount.contains(".")) {
                        // split drops trailing empty strings, so "12." gives one part and still
                        // accepts a digit. "12.5" gives two parts and blocks further digits, which
                        // caps input at one decimal place.
                        String[] splitstrings = amount.split("\\.");
                        if (splitstrings.length > 1) {
                            return;
                        }
                    }

                    if (position == NUMBER_BUTTON_ZERO) {
                        amount += "0";
                    } else {
                        // For example, position 4 appends "5".
                        amount += (position + 1);
                    }
                    tvAmount.setText(amount);
                }
            }
        });

        tvCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEventValue(PayAmountActivity.this, "PayAmountCheck",null,0);
                // Payment only proceeds when the shop's night-event or today-event flag equals 1.
                if (shop.getNightevent() == 1 || shop.getTodayevent() == 1) {
                    // This local variable shadows the field but holds the same text, since only
                    // the keypad sets tvAmount.
                    String amount = tvAmount.getText().toString();
                    if (TextUtils.isEmpty(amount)) {
                        showToast("请输入收款金额");
                        return;
                    }
                    try {
                        amountNeed = Double.parseDouble(amount);
                    } catch (NumberFormatException e) {
                        // only "." entered
                        showToast("请输入收款金额");
                        return;
                    }
                    if (amountNeed <= 0) {
                        showToast("支付金额必须大于0.0");
                        return;
                    }
                    // A cap of 0.0 means no limit. With cap 100 and input 120, the toast shows the
                    // cap and no dialog opens.
                    if (shop.getMaxsales()!=0.0&&shop.getMaxsales()<amountNeed) {
                        showToast("已超过商家封顶金额"+shop.getMaxsales());
                    } else {
                        // The analytics value is truncated to an int, so 12.5 is recorded as 12.
                        MobclickAgent.onEventValue(PayAmountActivity.this, "PayAmountAmount",null,(int) amountNeed);
                        showPayDialog();
                    }
                } else {
                    showToast("商家今日不支持使用翻贝网买单");
                }
            }
        });
    }

    private void showPayDialog() {
        final Dialog payconfirmDia = new Dialog(this, R.style.Dialog);
        payconfirmDia.show();
        View view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_payconfirm, null);
        tvAmountNeed = (TextView) view.findViewById(R.id.text_dialog_payconfirm_consumerAmount);
        tvAmountActual = (TextView) view.findViewById(R.id.text_dialog_payconfirm_amountActual);
        tvAmountRedbag = (TextView) view.findViewById(R.id.text_dialog_payconfirm_redbag);
        TextView tvCancle = (TextView) view.findViewById(R.id.text_dialog_payconfirm_cancle);
        TextView tvConfirm = (TextView) view.findViewById(R.id.text_dialog_payconfirm_confirm);

        // Until getRedbagmax finishes, the dialog shows placeholders. Confirming in that window
        // checks the balance against the full amountNeed with no deduction.
        amountActual = amountNeed;
        amountRedbag = 0;
        tvAmountNeed.setText(amountNeed + "");

        tvAmountActual.setText("计算中...");
        tvAmountRedbag.setText("计算中...");

        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payconfirmDia.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With too little balance, the user is sent to the recharge screen with the
                // balance as a string under "blance", and this screen closes.
                if (mUser.getBalance() < amountActual) {
                    showToast("当前余额不足,请充值");
                    Intent intent = new Intent(PayAmountActivity.this, MoneyNotEnoughActivity.class);
                    intent.putExtra("blance", mUser.getBalance() + "");
                    startActivity(intent);
                    finish();
                } else {
                    // A flag of 1 means the popup collects the password. Payment is then sent only
                    // from checkPayPwd's success callback, so the progress dialog appears after
                    // the password is accepted.
                    if (mUser.getPaypassword() == 1) {
                        new PassValitationPopwindow(PayAmountActivity.this, "请输入支付密码", tvCheck, new PassValitationPopwindow.OnInputNumberCodeCallback() {
                            @Override
                            public void input(String number) {
                                apiProvider.checkPayPwd(number);
                            }
                        });
                    } else {
                        // The request carries amountNeed, not the deducted amountActual.
                        apiProvider.payToShop(shop.getShopid(), amountNeed + "");
                        showProgressDialog("支付中");
                    }
                    MobclickAgent.onEventValue(PayAmountActivity.this, "PayAmountConfirm",null,0);
                    payconfirmDia.dismiss();
                }
            }
        });

        payconfirmDia.setContentView(view);
        payconfirmDia.setCanceledOnTouchOutside(false);
        // The dialog can only be closed through its cancel or confirm buttons.
        payconfirmDia.setCancelable(false);
        Window dialogWindow = payconfirmDia.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The dialog is four fifths of the screen width, e.g. 1080 px gives 864 px.
        lp.width = getWindowManager().getDefaultDisplay().getWidth() * 4 / 5; //设置宽度
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.dialogAmincenter);

        // This is requested after the dialog views are assigned, because its finish callback
        // writes into tvAmountRedbag and tvAmountActual.
        apiProvider.getRedbagmax(amountNeed + "");
    }


    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        if (actionName.equals("payToShop")) {
            // Closes the progress dialog that was shown when payToShop was sent.
            dismissProgressDialog();
        } else if (actionName.equals("getRedbagmax")) {
            DecimalFormat df5 = new DecimalFormat("0.00");
            // Depends on handleActionSuccess having stored amountRedbag; if it did not, it stays 0.
            amountActual = amountNeed - amountRedbag;
            // With amountNeed 50 and amountRedbag 5, amountActual is 45, shown as "45.00". With no
            // red bag, a "none available" text is shown and amountActual stays 50.
            if (amountRedbag!=0.0) {
                tvAmountRedbag.setText(amountRedbag+"");
            }else{
                tvAmountRedbag.setText("暂无可用红包");
            }
            tvAmountActual.setText(df5.format(amountActual));
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        // The password was accepted, so the payment request is sent now.
        if (actionName.equals("checkPayPwd")) {
            apiProvider.payToShop(shop.getShopid(), amountNeed + "");
            showProgressDialog("支付中");
        } else if (actionName.equals("payToShop")) {
            PayStatus payStatus = (PayStatus) object;
            // A null result or status 0 leaves the user on this screen with no navigation.
            if (payStatus == null || payStatus.getStatus() == 0) {
                return;
            }
            //1：余额不足 2：支付成功 3：消费次数已达上限
            if (payStatus.getStatus() == 1) {
                Intent intent = new Intent(PayAmountActivity.this, MoneyNotEnoughActivity.class);
                intent.putExtra("blance", mUser.getBalance() + "");
                startActivity(intent);
                finish();
                showToast("余额不足,请充值");
            } else if (payStatus.getStatus() == 2) {
                Intent intent = new Intent(PayAmountActivity.this, PaySuccessActivity.class);
                intent.putExtra("orderNum", payStatus.getOrdernumber());
                startActivity(intent);
                // EVENT_PAYSUCCESS is posted to any EventBus subscribers.
                EventBus.getDefault().post(new EventModify(EventModify.EVENT_PAYSUCCESS));
                finish();

            } else if (payStatus.getStatus() == 3) {
                Intent intent = new Intent(PayAmountActivity.this, CommonPayFailedActivity.class);
                intent.putExtra("msg", "您今日在该店消费次数已达上限");
                startActivity(intent);
                finish();
            }

        } else if (actionName.equals("getRedbagmax")) {
            // The success object is unboxed as a Double, and the finish callback that follows uses
            // it to compute amountActual.
            amountRedbag = (Double) object;
        }
    }
}
