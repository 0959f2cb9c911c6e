/*
 * Shows a payment failure message passed in the starting intent under "msg", and closes on either
 * the back arrow or the confirm button.
 */
package com.zenvimex.fbw.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.liu.mframe.base.BaseActivity;

public class CommonPayFailedActivity extends BaseActivity {

    private ImageView imgback;
    private TextView tvConfirm, tvMsg;
    private String msg;

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_commonpayfailed);
        setContent(R.layout.activity_commonpayfailed);
        imgback = (ImageView) findViewById(R.id.image_back);
        tvConfirm = (TextView) findViewById(R.id.text_act_commonpayfailed_confirm);
        tvMsg = (TextView) findViewById(R.id.text_act_commonpayfailed_msg);
    }

    @Override
    public void initData() {
        // Expects the intent to carry extras; the value is kept until loadDataAndFillView puts it
        // in the text view.
        msg = this.getIntent().getExtras().getString("msg");
    }

    @Override
    public void loadDataAndFillView() {
        tvMsg.setText(msg);
    }

    @Override
    public void initListener() {
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Confirm does the same as back: it only finishes and sets no result.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
