/*
 * Shows a payment QR code and its text fetched from the server, keeps the screen at full
 * brightness while visible, and polls until the payment is resolved. initData requests getPayCode.
 * Its success fills the code text and notice, encodes the QR bitmap on a worker thread that posts
 * MES_CREATECODE so messageHand sets the image, and starts a MES_TIMEDOWN chain. Each tick polls
 * getPayStatus, schedules the next tick 3 seconds later and lowers downTime by 3; at 0 it requests
 * a fresh code, whose success restarts the count. A status of 1, 2 or 3 stops polling and opens
 * the recharge, success or failure screen. The balance can be masked, and that choice is kept in a
 * preference.
 */
package com.zenvimex.fbw.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.helper.EventModify;
import com.zenvimex.fbw.model.PayInfo;
import com.zenvimex.fbw.model.PayStatus;
import com.zenvimex.fbw.provider.ApiProvider;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.helps.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;

public class PayCodeActivity extends BaseActivity {

    private ImageView imgBack;

    private ImageView imgCode;

    private TextView tvRefresh;

    private TextView tvBlance;

    private ToggleButton toggleButton;

    private TextView tvCode;

    private TextView tvNotice;

    private ApiProvider apiProvider;

    /**
     * Balance text from the "blance" extra. It is shown or masked here and passed on to the
     * recharge screen.
     */
    private String blance;

    /**
     * Written by the encoding thread in createCode and read by messageHand after MES_CREATECODE
     * arrives.
     */
    private Bitmap codeBitmap;

    private final int MES_CREATECODE = 601;

    private final int MES_TIMEDOWN = 602;

    /**
     * Seconds left before the code is refreshed, reset to 48 for each new code. It must stay a
     * multiple of 3 so the steps of 3 land exactly on 0: 48, 45, ..., 3, 0 after 16 ticks, about
     * 48 seconds.
     */
    private int downTime = 48;

    @Override
    public void initViewFromXML() {

        setFrontStatuColor(R.color.colortransp);
        hideBackStatuBar();
        hideBackTitleBar();

        setTitelBar(R.layout.titlebar_pay);
        setContent(R.layout.activity_pay);

        imgBack = (ImageView) findViewById(R.id.image_back);
        imgCode = (ImageView) findViewById(R.id.img_act_pay_code);
        tvRefresh = (TextView) findViewById(R.id.text_act_pay_refresh);
        tvBlance = (TextView) findViewById(R.id.text_act_pay_balance);
        tvCode = (TextView) findViewById(R.id.text_act_pay_checkcode);
        tvNotice = (TextView) findViewById(R.id.text_act_pay_textnotice);
        toggleButton = (ToggleButton) findViewById(R.id.toggle_act_pay_balce);
    }

    @Override
    public void initData() {
        // Requires a String extra named "blance".
        blance = getIntent().getExtras().getString("blance");
        apiProvider = new ApiProvider(this, this);
        apiProvider.getPayCode();
    }

    @Override
    public void loadDataAndFillView() {
        int sw = getWindowManager().getDefaultDisplay().getWidth();
        // The code image is a square as wide as the screen minus 96dp. For example, a 1080 px
        // screen at 3x density gives 792 px.
        int size = sw - CommonFuncationHelper.dip2px(this, 96);
        ViewGroup.LayoutParams layoutParams = imgCode.getLayoutParams();
        layoutParams.height = size;
        layoutParams.width = size;
        imgCode.setLayoutParams(layoutParams);


        // The balance is visible by default when the preference has never been set.
        if (PreferenceHelper.getBoolean("BLANCEVISIBLE", true)) {
            tvBlance.setText(blance);
            toggleButton.setChecked(true);
        } else {
            tvBlance.setText("****");
            toggleButton.setChecked(false);
        }

    }

    @Override
    protected void messageHand(Message msg) {
        super.messageHand(msg);
        if (msg.what == MES_CREATECODE) {
            // The bitmap is applied here, through the handler message, rather than inside the
            // worker thread in createCode.
            imgCode.setImageBitmap(codeBitmap);
        } else if (msg.what == MES_TIMEDOWN) {
            // At 0, no further tick is scheduled here; a new chain starts only when getPayCode
            // succeeds.
            if (downTime == 0) {
                apiProvider.getPayCode();
            } else {
                downTime = downTime - 3;
                apiProvider.getPayStatus();
                // Polling continues until downTime reaches 0 or a status result removes the
                // pending message.
                mHandler.sendEmptyMessageDelayed(MES_TIMEDOWN, 3000);
            }
        }
    }

    @Override
    public void initListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apiProvider.getPayCode();
            }
        });
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceHelper.putBoolean("BLANCEVISIBLE", true);
                    tvBlance.setText(blance);
                } else {
                    PreferenceHelper.putBoolean("BLANCEVISIBLE", false);
                    tvBlance.setText("****");
                }
            }
        });
    }


    /**
     * Passing -1 returns brightness to the system setting. Other values map 0 to 255 onto 0 to 1,
     * e.g. 255 gives 1.0 and 128 about 0.5. Values at or below 0 are raised to 1, which is about
     * 0.004.
     */
    public void setBrightness(int brightness) {
        //获取当前Activity的window效果
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (brightness == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            if (brightness <= 0) {
                brightness = 1;
            }
            //0到1,调整亮度暗到全亮
            lp.screenBrightness = brightness / 255f;
        }
        window.setAttributes(lp);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the code at full brightness while visible; onPause hands brightness back to the
        // system.
        setBrightness(255);
    }

    @Override
    protected void onPause() {
        super.onPause();
        setBrightness(-1);
    }

    private void createCode(final String codeString) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Encodes the code string into a bitmap 180dp wide in pixels, off the thread that
                // called createCode.
                codeBitmap = QRCodeEncoder.syncEncodeQRCode(codeString, CommonFuncationHelper.dip2px(PayCodeActivity.this, 180));
                mHandler.sendEmptyMessage(MES_CREATECODE);
            }
        }).start();
    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);

    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("getPayCode")) {
            PayInfo payInfo = (PayInfo) object;
            // A response without a pay code changes nothing and does not restart the countdown.
            if (payInfo != null && !TextUtils.isEmpty(payInfo.getPaycode())) {
                tvCode.setText(payInfo.getPaycode());
                if (payInfo.getFeecontent() != null && !payInfo.getFeecontent().equals("")) {
                    tvNotice.setText(payInfo.getFeecontent());
                    tvNotice.setVisibility(View.VISIBLE);
                } else {
                    tvNotice.setVisibility(View.GONE);
                }

                createCode(payInfo.getPaycode());
                downTime = 48;
                // Clearing pending ticks first keeps a single polling chain, whether the code was
                // refreshed by the button or by the countdown.
                mHandler.removeMessages(MES_TIMEDOWN);
                mHandler.sendEmptyMessageDelayed(MES_TIMEDOWN, 3000);
            }

        } else if (actionName.equals("getPayStatus")) {
            PayStatus payStatus = (PayStatus) object;
            // A null result or status 0 does nothing; the tick already scheduled polls again.
            if (payStatus == null || payStatus.getStatus() == 0) {
                return;
            }
            //1：余额不足 2：支付成功 3：消费次数已达上限
            if (payStatus.getStatus() == 1) {
                // Each outcome removes pending ticks before leaving, so no further getPayStatus is
                // sent.
                mHandler.removeMessages(MES_TIMEDOWN);
                Intent intent = new Intent(PayCodeActivity.this, MoneyNotEnoughActivity.class);
                intent.putExtra("blance", blance);
                startActivity(intent);
                finish();
                showToast("余额不足,请充值");
            } else if (payStatus.getStatus() == 2) {
                mHandler.removeMessages(MES_TIMEDOWN);
                Intent intent = new Intent(PayCodeActivity.this, PaySuccessActivity.class);
                intent.putExtra("orderNum", payStatus.getOrdernumber());
                startActivity(intent);
                EventBus.getDefault().post(new EventModify(EventModify.EVENT_PAYSUCCESS));
                finish();
            } else if (payStatus.getStatus() == 3) {
                mHandler.removeMessages(MES_TIMEDOWN);
                Intent intent = new Intent(PayCodeActivity.this, CommonPayFailedActivity.class);
                intent.putExtra("msg", "您今日在该店消费次数已达上限");
                startActivity(intent);
                finish();
            }
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so no status poll runs after the activity is destroyed.
        mHandler.removeMessages(MES_TIMEDOWN);
    }
}
