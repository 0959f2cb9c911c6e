/*
 * Shows a confirmation screen for topping up a balance: the amount arrives as the intent extra
 * "chargeAmount", the fee and total come from the stored user's recharge fee rate, and the server
 * is asked which payment ways to offer. loadDataAndFillView and initListener rely on
 * initViewFromXML and initData having already set the views, the user and apiProvider. Replies
 * come back by action name through handleActionSuccess, handleActionError and handleActionFinish.
 * The payway field, set by selectAliPay and selectWXPay, goes out with the readyCharge request,
 * and the reply's class picks the Alipay or WeChat Pay helper. A successful payment posts a
 * charge-success event, may open ChargeSuccessActivity and then closes this screen.
 */
package com.zenvimex.fbw.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.helper.AliPayHelper;
import com.zenvimex.fbw.helper.EventModify;
import com.zenvimex.fbw.helper.WXPayHelper;
import com.zenvimex.fbw.model.ChargeWay;
import com.zenvimex.fbw.model.ReadyAliPay;
import com.zenvimex.fbw.model.ReadyWeChatPay;
import com.zenvimex.fbw.model.User;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.provider.DBProvider;
import com.zenvimex.fbw.view.DynamicBox;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.helps.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChargeConfirmActivity extends BaseActivity {

    private LayoutInflater layoutInflater;
    private ImageView imgBack;
    private TextView tvCharge, tvChargeAmount, tvFee, tvTotalAmount;
    private RelativeLayout relAliPay, relWXPay;
    private ImageView imgAli, imgWx;
    private LinearLayout linBoxparent;
    private LinearLayout linChargeWays;
    /**
     * Lays loading and error states over linBoxparent while the charge-ways request runs; its
     * click listener sends that request again.
     */
    private DynamicBox dynamicBox;
    private int chargeAmount = 0;  //充值的金额
    private ApiProvider apiProvider;
    private DBProvider dbProvider;
    private User mUser;
    private int payway = 2;//支付方式 1 支付宝  2 微信
    /**
     * Set from the readyCharge reply and read later by the payment success callbacks; a null or
     * empty value skips the success page.
     */
    private String orderNum; //充值订单号

    @Override
    public void initViewFromXML() {
        layoutInflater = LayoutInflater.from(this);
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_chargeconfirm);
        setContent(R.layout.activity_chargeconfirm);
        imgBack = (ImageView) findViewById(R.id.image_back);
        tvCharge = (TextView) findViewById(R.id.text_act_chargeconfirm_charge);
        tvChargeAmount = (TextView) findViewById(R.id.text_act_chargeconfirm_amount);
        tvFee = (TextView) findViewById(R.id.text_act_chargeconfirm_fee);
        tvTotalAmount = (TextView) findViewById(R.id.text_act_chargeconfirm_totalamount);

        linChargeWays = (LinearLayout) findViewById(R.id.lin_act_chargeconfirm_chargeways);
        // The two rows are inflated without a parent, so they are not yet shown and need explicit
        // 48dp-high layout params; handleActionSuccess adds only the rows the server offers. For
        // example, if dip2px gives 3 px per dp, each row is 144 px high.
        relAliPay = (RelativeLayout) layoutInflater.inflate(R.layout.chargewayalilayout, null);
        relWXPay = (RelativeLayout) layoutInflater.inflate(R.layout.chargewaywxlayout, null);
        int dip = CommonFuncationHelper.dip2px(this, 1);
        relWXPay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 48 * dip));
        relAliPay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 48 * dip));
        // These tick marks inside the rows are what selectAliPay and selectWXPay toggle.
        imgAli = (ImageView) relAliPay.findViewById(R.id.img_act_chargeconfirm_zfb);
        imgWx = (ImageView) relWXPay.findViewById(R.id.img_act_chargeconfirm_wx);

        linBoxparent = (LinearLayout) findViewById(R.id.lin_act_chargeconfirm_boxparent);
        dynamicBox = new DynamicBox(this, linBoxparent);
    }

    @Override
    public void initData() {
        // The starting intent must carry extras; if the "chargeAmount" key is missing,
        // Bundle.getInt reads it as 0.
        chargeAmount = getIntent().getExtras().getInt("chargeAmount");
        dbProvider = DBProvider.getinstance(this);
        // The user is looked up by the UID kept in preferences, and loadDataAndFillView reads its
        // recharge fee rate.
        mUser   =   dbProvider.getUser(PreferenceHelper.getString("UID", ""));
        apiProvider = new ApiProvider(this, this);
    }

    @Override
    public void loadDataAndFillView() {
        // The reply comes back under the action "getChargeWays" to handleActionSuccess or
        // handleActionError, which replace the loading layout.
        apiProvider.getChargeWays();
        dynamicBox.showLoadingLayout();
        tvChargeAmount.setText("￥"+chargeAmount+"元");
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        tvFee.setText("￥"+decimalFormat.format(chargeAmount*mUser.getRechargefee())+"元");
        tvTotalAmount.setText("￥"+decimalFormat.format(chargeAmount*mUser.getRechargefee()+chargeAmount)+"元");
        // WeChat is selected until the charge ways arrive and the first offered way takes over.
        selectWXPay();
    }

    @Override
    public void initListener() {
        imgBack   .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvCharge  .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The amount goes out as the event value, then one event records which way is
                // chosen.
                MobclickAgent.onEventValue(ChargeConfirmActivity.this, "ChargeConfrimAmount", null, chargeAmount);
                if(payway == 1){
                    MobclickAgent.onEventValue(ChargeConfirmActivity.this, "ChargeConfrimAliPay", null, 0);
                }else if(payway == 2){
                    MobclickAgent.onEventValue(ChargeConfirmActivity.this, "ChargeConfrimWeChatPay", null, 0);
                }
                // The response handler goes by the order type that comes back, since payway may
                // change before it arrives.
                apiProvider.readyCharge(chargeAmount+"", payway+"");
                // The dialog is dismissed in handleActionFinish when the readyCharge request ends.
                showProgressDialog("");
            }
        });

        relWXPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectWXPay();
            }
        });

        relAliPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAliPay();
            }
        });

        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                apiProvider.getChargeWays();
                dynamicBox.showLoadingLayout();
            }
        });
    }

    @Override
    public void handleActionError(String action, Object object) {
        super.handleActionError(action, object);
        // Only the charge-ways request changes this screen on error; readyCharge errors are
        // handled by the base class alone.
        if(action.equals("getChargeWays")){
            dynamicBox.showExceptionLayout();
        }
    }

    @Override
    public void handleActionSuccess(String action, Object object) {
        super.handleActionSuccess(action, object);
        if(action.equals("getChargeWays")){
            dynamicBox.hideAll();
            @SuppressWarnings("unchecked")
            List<ChargeWay> datas   =   (List<ChargeWay>) object;
            if(datas != null && !datas.isEmpty()){
                // The rows are cleared first because a retried request adds the same row views
                // again, and Android rejects adding a view that already has a parent.
                linChargeWays.removeAllViews();
                // Rows appear in the server's order, and names other than "weixin" and "zhifubao"
                // add nothing.
                for(int i=0;i<datas.size();i++){
                    if(datas.get(i).getName().equals("weixin")){
                        linChargeWays.addView(relWXPay);
                    }
                    if(datas.get(i).getName().equals("zhifubao")){
                        linChargeWays.addView(relAliPay);
                    }
                }
                // The first listed way becomes the selection; if its name is neither known value,
                // the earlier selection stays.
                if(datas.get(0).getName().equals("weixin")){
                    selectWXPay();
                }else if(datas.get(0).getName().equals("zhifubao")){
                    selectAliPay();
                }
            }
        }else if(action.equals("readyCharge")){
            // A reply of any other class starts no payment.
            if(object instanceof ReadyAliPay){
                ReadyAliPay readyAliPay  =   (ReadyAliPay) object;
                // The order number is kept in a field so the success callback can pass it to
                // ChargeSuccessActivity.
                orderNum     =   readyAliPay.getOrdernumber();
                AliPayHelper  aliPayHelper  =   new AliPayHelper(this, readyAliPay.getData(), new AliPayHelper.AlipayResultCallBack() {
                    @Override
                    public void onSuccess() {
                        showToast("支付成功");
                        MobclickAgent.onEventValue(ChargeConfirmActivity.this, "ChargeConfrimSuccess", null, 0);
                        // Subscribers hear of the charge before the success page opens; type 2
                        // marks arrival from a payment, while ChargeListActivity sends 1.
                        EventBus.getDefault().post(new EventModify().setEventAction(EventModify.EVENT_CHARGESUCCESS));
                        if(orderNum!=null && !orderNum.equals("")){
                            Intent intent   =   new Intent(ChargeConfirmActivity.this, ChargeSuccessActivity.class);
                            intent.putExtra("chargeNum", orderNum);
                            intent.putExtra("type", 2);
                            startActivity(intent);
                        }
                        // The screen closes whether or not the success page was opened.
                        finish();
                    }

                    @Override
                    public void onDealing() {
                        // A pending result only shows a toast and leaves the screen open.
                        showToast("正在处理中");
                    }

                    @Override
                    public void onError(int error_code) {
                        showToast("支付错误");
                        MobclickAgent.onEventValue(ChargeConfirmActivity.this, "ChargeConfrimError", null, 0);
                    }

                    @Override
                    public void onCancel() {
                        showToast("支付取消");
                        MobclickAgent.onEventValue(ChargeConfirmActivity.this, "ChargeConfrimCancel", null, 0);
                    }
                });
                aliPayHelper.doPay();
            }else if(object instanceof ReadyWeChatPay){
                ReadyWeChatPay readyWeChatPay   =   (ReadyWeChatPay) object;
                orderNum     =   readyWeChatPay.getOrdernumber();
                // Without payment data no payment starts, and the progress dialog still closes in
                // handleActionFinish.
                if(readyWeChatPay.getData() != null){
                    // The helper is set up with the reply's app id before getInstance is used.
                    WXPayHelper.init(this.getApplicationContext(), readyWeChatPay.getData().getAppid());
                    WXPayHelper.getInstance().doPay(readyWeChatPay.getData(), new WXPayHelper.WXPayResultCallBack() {
                        @Override
                        public void onSuccess() {
                            showToast("支付成功");
                            MobclickAgent.onEventValue(ChargeConfirmActivity.this, "ChargeConfrimSuccess", null, 0);
                            EventBus.getDefault().post(new EventModify().setEventAction(EventModify.EVENT_CHARGESUCCESS));
                            if(orderNum!=null && !orderNum.equals("")){
                                Intent intent   =   new Intent(ChargeConfirmActivity.this, ChargeSuccessActivity.class);
                                intent.putExtra("chargeNum", orderNum);
                                intent.putExtra("type", 2);
                                startActivity(intent);
                            }
                            finish();
                        }

                        @Override
                        public void onError(int error_code) {
                            // Unlike the Alipay branch, the error code is added to the toast.
                            showToast("支付错误"+error_code);
                            MobclickAgent.onEventValue(ChargeConfirmActivity.this, "ChargeConfrimError", null, 0);
                        }

                        @Override
                        public void onCancel() {
                            showToast("支付取消");
                            MobclickAgent.onEventValue(ChargeConfirmActivity.this, "ChargeConfrimCancel", null, 0);
                        }
                    });
                }


            }
        }

    }

    @Override
    public void handleActionFinish(String action, Object object) {
        super.handleActionFinish(action, object);
        // Only readyCharge uses the progress dialog; the charge-ways request uses dynamicBox
        // instead.
        if(action.equals("readyCharge")){
            dismissProgressDialog();
        }
    }

    //选择支付宝
    public void selectAliPay(){
        // Shows only the Alipay tick and sets the value that the charge button sends with
        // readyCharge.
        imgWx.setVisibility(View.GONE);
        imgAli.setVisibility(View.VISIBLE);
        payway  =   1;
    }

    //选择微信
    public void selectWXPay(){
        // Mirrors selectAliPay for WeChat Pay and is also the starting selection.
        imgWx.setVisibility(View.VISIBLE);
        imgAli.setVisibility(View.GONE);
        payway  =   2;
    }



}
