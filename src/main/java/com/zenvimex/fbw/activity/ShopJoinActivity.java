/*
 * Shows a static join-us page: it sets the status bar color, title bar and content layout, and
 * wires only the back button, which closes the page; the data hooks are empty.
 */
package com.zenvimex.fbw.activity;

import android.view.View;
import android.widget.ImageView;

import com.zenvimex.fbw.R;
import com.liu.mframe.base.BaseActivity;

/**
 * 加入我们(招募)
 */
public class ShopJoinActivity extends BaseActivity {
    private ImageView imgback;

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_shopjoin);
        setContent(R.layout.activity_shopjoin);
        imgback = (ImageView) findViewById(R.id.image_back);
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
            public void onClick(View view) {
                finish();
            }
        });
    }
}
