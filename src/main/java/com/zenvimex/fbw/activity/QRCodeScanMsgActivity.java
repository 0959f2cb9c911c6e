/*
 * Shows a text message passed in the starting intent under the "msg" extra, with a back button
 * that closes the screen.
 */
package com.zenvimex.fbw.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.liu.mframe.base.BaseActivity;

/**
 * 显示二维码扫描信息
 */

public class QRCodeScanMsgActivity extends BaseActivity{
    private ImageView imgback ;
    private TextView tvMsg ;
    private String msg ;
    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setContent(R.layout.activity_qrcodescan);
        setTitelBar(R.layout.titlebar_qrcodescan);

        imgback = (ImageView) findViewById(R.id.image_back);
        tvMsg = (TextView) findViewById(R.id.text_act_qrcodescanmsg_msg);
    }

    @Override
    public void initData() {
        // Falls back to an empty string when the extra is absent; loadDataAndFillView then shows
        // this value.
        msg = getIntent().getExtras().getString("msg","");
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
    }
}
