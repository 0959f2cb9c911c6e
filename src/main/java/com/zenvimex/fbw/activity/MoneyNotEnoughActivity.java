/*
 * Tells the user their balance is insufficient and links to recharging. The balance string comes
 * from the "blance" extra and is shown as given. The current user is loaded from DBProvider using
 * the UID stored in preferences. Tapping the charge link opens ChargeActivity with the user's
 * double-coupon count and closes this screen.
 */
package com.zenvimex.fbw.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.model.User;
import com.zenvimex.fbw.provider.DBProvider;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.helps.PreferenceHelper;

public class MoneyNotEnoughActivity extends BaseActivity{
    private ImageView imgback;
    private TextView tvGoCharge;
    private TextView tvblance;

    private String blance;

    private DBProvider dbProvider;
    private User mUser;
    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setContent(R.layout.activity_moneynotenough);
        setTitelBar(R.layout.titlebar_moneynotenough);
        imgback=(ImageView)findViewById(R.id.image_back);
        tvGoCharge=(TextView)findViewById(R.id.text_act_moneynotenough_gocharge);
        tvblance=(TextView)findViewById(R.id.text_act_moneynotenough_blance);
    }

    @Override
    public void initData() {
        // Falls back to "" when the key is absent, but the extras bundle itself must be present.
        blance=getIntent().getExtras().getString("blance","");
        dbProvider=DBProvider.getinstance(this);
        // mUser is null when no stored record matches the UID; the charge link then does nothing.
        mUser=dbProvider.getUser(PreferenceHelper.getString("UID", ""));
    }

    @Override
    public void loadDataAndFillView() {
        tvblance.setText(blance);
    }

    @Override
    public void initListener() {
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvGoCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mUser!=null){
                    Intent intent=new Intent(MoneyNotEnoughActivity.this,ChargeActivity.class);
                    // Passes the user's double-coupon count to ChargeActivity under "fbcouponcnt".
                    intent.putExtra("fbcouponcnt",mUser.getDoublecoupons());
                    startActivity(intent);
                    // Finishing here means going back from ChargeActivity skips this screen.
                    finish();
                }
            }
        });
    }
}
