/*
 * Shows, read-only, the real name and ID number of a User passed in the intent extras under
 * "user", with a back button that closes the screen.
 */
package com.zenvimex.fbw.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.model.User;
import com.liu.mframe.base.BaseActivity;

/**
 * 显示已实名认证的信息
 */

public class RealNameVerifiedActivity extends BaseActivity {
    private TextView tvName ,tvID ;
    private ImageView imgBack ;
    private User mUser ;

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_realname);
        setContent(R.layout.activity_realnameverified);

        imgBack = (ImageView) findViewById(R.id.image_back);
        tvName = (TextView) findViewById(R.id.text_act_accountsafe_name);
        tvID = (TextView) findViewById(R.id.text_act_accountsafe_idcard);
    }

    @Override
    public void initData() {
        // The extra is cast to User; loadDataAndFillView reads both displayed fields from this
        // object.
        mUser = (User) getIntent().getExtras().get("user");
    }

    @Override
    public void loadDataAndFillView() {
        tvID.setText(mUser.getIdentitycard());
        tvName.setText(mUser.getRealname());
    }

    @Override
    public void initListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
