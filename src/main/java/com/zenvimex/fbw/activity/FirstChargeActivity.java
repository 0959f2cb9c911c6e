/*
 * Displays a fixed layout and loads no data; the back arrow, which closes the screen, is its only
 * behavior.
 */
package com.zenvimex.fbw.activity;

import android.view.View;
import android.widget.ImageView;

import com.zenvimex.fbw.R;
import com.liu.mframe.base.BaseActivity;

public class FirstChargeActivity extends BaseActivity {
    private ImageView imgback;
    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_firstcharge);
        setContent(R.layout.activity_firstcharge);
        // The back arrow is the only view this screen looks up.
        imgback=(ImageView) findViewById(R.id.image_back);
    }

    @Override
    public void initData() {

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
    }
}
