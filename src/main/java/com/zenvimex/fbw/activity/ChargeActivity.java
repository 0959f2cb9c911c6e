/*
 * Recharge screen: the user picks a preset amount of 100, 200, 500 or 1000, or types another
 * amount, and sees the service fee and the doubled credit before confirming. The field
 * chargeAmount is the shared state: each preset method, the custom-amount text watcher and
 * selectOther overwrite it, and the fee and amount labels are redrawn from it using feeRate, which
 * is taken from the stored user. The charge button passes chargeAmount to the confirmation screen
 * only when it is at least 10 and a multiple of 10. The activity registers on EventBus in initData
 * and unregisters in onDestroy, and closes itself when a charge-success event arrives.
 */
package com.zenvimex.fbw.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.helper.EventModify;
import com.zenvimex.fbw.model.User;
import com.zenvimex.fbw.provider.DBProvider;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.helps.AndroidBug5497Workaround;
import com.liu.mframe.helps.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChargeActivity extends BaseActivity {

    private ImageView imgBack;
    private TextView tvCharge;
    private EditText edOther;
    private RelativeLayout rel100,rel200,rel500,rel1000;
    private TextView tv100,tv200,tv500,tv1000;
    private ImageView img100,img200,img500,img1000;
    private TextView tvHx,tvChargeAmonut;
    private TextView tvFee,tvFeeRate,tvBlance,tvChargehis;
    private User mUser;
    private DBProvider dbProvider;
    /**
     * Whole currency units; 0 means no amount is chosen, for example when the custom box is empty.
     */
    private int chargeAmount=0;
    /**
     * A fraction, not a percentage: 0.015 is shown as 1.5% and charges 1.50 on 100.
     */
    private double feeRate;
    /**
     * Fee text is always shown with two decimals, for example 3 becomes 3.00.
     */
    private DecimalFormat decimalFormat2 =new DecimalFormat("0.00");
    private ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied right after the base onCreate, so the workaround is in place before the content
        // is used.
        AndroidBug5497Workaround.assistActivity(this);
    }

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_charge);
        setContent(R.layout.activity_charge);
        imgBack= (ImageView) findViewById(R.id.image_back);
        tvCharge= (TextView) findViewById(R.id.text_act_charge_charge);
        edOther= (EditText) findViewById(R.id.edit_act_charge_otheramount);

        tvChargehis= (TextView) findViewById(R.id.text_chargehis);
        rel100= (RelativeLayout) findViewById(R.id.rel_act_charge_100);
        rel200= (RelativeLayout) findViewById(R.id.rel_act_charge_200);
        rel500= (RelativeLayout) findViewById(R.id.rel_act_charge_500);
        rel1000= (RelativeLayout) findViewById(R.id.rel_act_charge_1000);
        tv100= (TextView) findViewById(R.id.text_act_charge_100);
        tv200= (TextView) findViewById(R.id.text_act_charge_200);
        tv500= (TextView) findViewById(R.id.text_act_charge_500);
        tv1000= (TextView) findViewById(R.id.text_act_charge_1000);
        tvBlance= (TextView) findViewById(R.id.text_act_charge_blace);
        tvFeeRate= (TextView) findViewById(R.id.text_act_charge_chargeFeeRate);
        tvFee= (TextView) findViewById(R.id.text_act_charge_chargeFee);
        tvChargeAmonut= (TextView) findViewById(R.id.text_act_charge_chargeAmount);
        tvHx= (TextView) findViewById(R.id.text_act_charge_chargeFeehx);
        img100= (ImageView) findViewById(R.id.img_act_charge_100);
        img200= (ImageView) findViewById(R.id.img_act_charge_200);
        img500= (ImageView) findViewById(R.id.img_act_charge_500);
        img1000= (ImageView) findViewById(R.id.img_act_charge_1000);
        scrollView= (ScrollView) findViewById(R.id.scroll_act_charge);
    }

    @Override
    public void initData() {

        // Paired with unregister in onDestroy; without it, EventBus would keep a reference to this
        // finished activity.
        EventBus.getDefault().register(this);
        dbProvider = DBProvider.getinstance(this);
        // The user is looked up by the UID kept in preferences, with an empty default, and
        // loadDataAndFillView reads fee rate and balance from it without a null check, so a stored
        // user must exist.
        mUser = dbProvider.getUser(PreferenceHelper.getString("UID",""));
    }

    @Override
    public void loadDataAndFillView() {
        // select100 runs while feeRate is still 0.0, so its fee text reads 0.00元; the fee is
        // computed again below once feeRate is set.
        select100();
        DecimalFormat decimalFormat=new DecimalFormat("0.0");
        feeRate=mUser.getRechargefee();
        // The rate is scaled to a percentage with one decimal, for example 0.015 gives 1.5.
        tvFeeRate.setText(Html.fromHtml("服务费"+decimalFormat.format(feeRate*100)+"%"));
        tvHx.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // With the default 100 and a rate of 0.015, this shows 1.50元.
        tvFee.setText(decimalFormat2.format(chargeAmount*feeRate)+"元");
        tvBlance.setText(""+mUser.getBalance());
        // The charge-history link is hidden on this screen.
        tvChargehis.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void messageHand(Message msg) {
        super.messageHand(msg);
    }

    @Override
    public void initListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rel100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select100();
            }
        });
        rel200.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select200();
            }
        });
        rel500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select500();
            }
        });
        rel1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select1000();
            }
        });
        tvCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The amount is logged before it is validated, so rejected amounts are counted
                // too.
                MobclickAgent.onEventValue(ChargeActivity.this,"ChargeActChargeAmount",null,chargeAmount);
                // For example 150 passes, while 0, 5 and 155 all fail and show the toast.
                if (chargeAmount>=10&&chargeAmount%10==0) {
                    Intent intent=new Intent(ChargeActivity.this,ChargeConfirmActivity.class);
                    intent.putExtra("chargeAmount",chargeAmount);
                    startActivity(intent);
                    MobclickAgent.onEventValue(ChargeActivity.this,"ChargeActCharge",null,0);
                }else {
                    showToast("充值金额不能小于10而且必须是10的倍数");
                }

            }
        });
        tvChargehis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEventValue(ChargeActivity.this,"ChargeActChargeList",null,0);
                Intent intent=new Intent(ChargeActivity.this,ChargeListActivity.class);
                startActivity(intent);
            }
        });
        // Any touch on the custom box switches to custom mode; returning false lets the EditText
        // still handle the touch itself, such as focus and cursor placement.
        edOther.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                selectOther();
                edOther.setFocusableInTouchMode(true);
                return false;
            }
        });
        edOther.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Runs for typing and for every setText call, including the setText("") made by
                // each preset method.
                String tempStr = edOther.getText().toString();
                if (TextUtils.isEmpty(tempStr)) {
                    chargeAmount=0;
                    tvChargeAmonut.setText("");
                    tvChargeAmonut.setVisibility(View.GONE);
                } else {

                    // Integer.parseInt throws NumberFormatException for text that is not a whole
                    // number within int range.
                    chargeAmount=Integer.parseInt(tempStr);

                    // For example, entering 50 shows 50 charged and 100 credited.
                    tvChargeAmonut.setText(Html.fromHtml("充值金额<font color='#ff4b4c'>"+chargeAmount+"</font>立即翻倍到账<font color='#ff4b4c'>"+chargeAmount*2+"</font>"));
                    tvChargeAmonut.setVisibility(View.VISIBLE);
                }

                // Runs for both branches, so an empty box shows a fee of 0.00元.
                tvFee.setText(decimalFormat2.format(chargeAmount*feeRate)+"元");
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe
    public void onEventMainThread(EventModify eventModify){
        // Only a charge success is handled; it closes this screen. Other actions are ignored.
        switch (eventModify.getEventAciton()){
            case EventModify.EVENT_CHARGESUCCESS:
                finish();
                break;
        }
    }
    /**
     * Marks only the 100 preset as selected; the other three preset methods follow the same steps
     * with their own amounts.
     */
    private void select100() {
        tv100.setSelected(true);
        tv200.setSelected(false);
        tv500.setSelected(false);
        tv1000.setSelected(false);
        img100.setVisibility(View.VISIBLE);
        img200.setVisibility(View.GONE);
        img500.setVisibility(View.GONE);
        img1000.setVisibility(View.GONE);
        // Clearing the box runs the text watcher, which sets chargeAmount to 0 and hides the
        // amount label, so the amount and label have to be set after this line.
        edOther.setText("");
        chargeAmount=100;
        tvFee.setText(decimalFormat2.format(chargeAmount*feeRate)+"元");
        tvChargeAmonut.setVisibility(View.VISIBLE);
        tvChargeAmonut.setText(Html.fromHtml("充值金额<font color='#ff4b4c'>"+chargeAmount+"</font>立即翻倍到账<font color='#ff4b4c'>"+chargeAmount*2+"</font>"));
    }

    private void select200(){
        tv100.setSelected(false);
        tv200.setSelected(true);
        tv500.setSelected(false);
        tv1000.setSelected(false);
        img100.setVisibility(View.GONE);
        img200.setVisibility(View.VISIBLE);
        img500.setVisibility(View.GONE);
        img1000.setVisibility(View.GONE);
        edOther.setText("");
        chargeAmount=200;
        tvFee.setText(decimalFormat2.format(chargeAmount*feeRate)+"元");
        tvChargeAmonut.setVisibility(View.VISIBLE);
        tvChargeAmonut.setText(Html.fromHtml("充值金额<font color='#ff4b4c'>"+chargeAmount+"</font>立即翻倍到账<font color='#ff4b4c'>"+chargeAmount*2+"</font>"));
    }


    private void select500(){
        tv100.setSelected(false);
        tv200.setSelected(false);
        tv500.setSelected(true);
        tv1000.setSelected(false);

        img100.setVisibility(View.GONE);
        img200.setVisibility(View.GONE);
        img500.setVisibility(View.VISIBLE);
        img1000.setVisibility(View.GONE);
        edOther.setText("");
        chargeAmount=500;
        tvFee.setText(decimalFormat2.format(chargeAmount*feeRate)+"元");
        tvChargeAmonut.setVisibility(View.VISIBLE);
        tvChargeAmonut.setText(Html.fromHtml("充值金额<font color='#ff4b4c'>"+chargeAmount+"</font>立即翻倍到账<font color='#ff4b4c'>"+chargeAmount*2+"</font>"));
    }

    private void select1000(){
        tv100.setSelected(false);
        tv200.setSelected(false);
        tv500.setSelected(false);
        tv1000.setSelected(true);

        img100.setVisibility(View.GONE);
        img200.setVisibility(View.GONE);
        img500.setVisibility(View.GONE);
        img1000.setVisibility(View.VISIBLE);
        edOther.setText("");
        chargeAmount=1000;
        tvFee.setText(decimalFormat2.format(chargeAmount*feeRate)+"元");
        tvChargeAmonut.setVisibility(View.VISIBLE);
        tvChargeAmonut.setText(Html.fromHtml("充值金额<font color='#ff4b4c'>"+chargeAmount+"</font>立即翻倍到账<font color='#ff4b4c'>"+chargeAmount*2+"</font>"));
    }

    /**
     * Clears all preset marks and takes the amount from whatever is already in the box. Because
     * each preset method empties the box, tapping it right after choosing 200 sets the amount to 0
     * until the user types.
     */
    private void selectOther(){
        changeScrollView();
        tv100.setSelected(false);
        tv200.setSelected(false);
        tv500.setSelected(false);
        tv1000.setSelected(false);
        img100.setVisibility(View.GONE);
        img200.setVisibility(View.GONE);
        img500.setVisibility(View.GONE);
        img1000.setVisibility(View.GONE);
        String tempStr = edOther.getText().toString();
        if (TextUtils.isEmpty(tempStr)) {
            chargeAmount=0;
            tvChargeAmonut.setText("");
            tvChargeAmonut.setVisibility(View.GONE);
        } else {

            // Same parse as the text watcher, with the same NumberFormatException for text that is
            // not a whole number within int range.
            chargeAmount=Integer.parseInt(tempStr);
            tvChargeAmonut.setVisibility(View.VISIBLE);
            tvChargeAmonut.setText(Html.fromHtml("充值金额<font color='#ff4b4c'>"+chargeAmount+"</font>立即翻倍到账<font color='#ff4b4c'>"+chargeAmount*2+"</font>"));
        }
    }

    private void changeScrollView(){
        // The scroll to the bottom is posted on mHandler with a 300 ms delay, so it runs after the
        // touch event rather than inside it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        },300);
    }
}
