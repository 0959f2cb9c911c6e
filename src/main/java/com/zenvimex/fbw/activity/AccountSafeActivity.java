/*
 * Shows the user's bound mobile number and real-name status, and routes to the screens that change
 * them. Loading sends one getIDinfo request and shows a loading layout over the content. The
 * result arrives in handleActionSuccess, which stores the user in mUSer and fills both rows; an
 * error swaps in an exception layout whose click retries the same request. An EventBus
 * subscription repeats the request when identity info changes elsewhere, so the page refreshes
 * without being reopened.
 */
package com.zenvimex.fbw.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.helper.EventModify;
import com.zenvimex.fbw.model.User;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.view.DynamicBox;
import com.liu.mframe.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AccountSafeActivity extends BaseActivity {
	private RelativeLayout relPhoneNum, relIDVerify;
	private TextView tvIDVerify, tvPhoneNum;
	private ApiProvider apiProvider;
	private DynamicBox dynamicBox;
	private LinearLayout linearLayout;
	private ImageView imgback;
	/**
	 * Set only by a non-null getIDinfo result, and read by both row click handlers.
	 */
	private User mUSer;

	@Override
	public void initViewFromXML() {
		setFrontStatuColor(R.color.colorAlphblack);
		setTitelBar(R.layout.titlebar_accountsafe);
		setContent(R.layout.activity_accountsafe);
		imgback = (ImageView) findViewById(R.id.image_back);
		tvPhoneNum = (TextView) findViewById(R.id.text_act_accountsafe_phoneNum);
		tvIDVerify = (TextView) findViewById(R.id.text_act_accountsafe_idverify);
		relPhoneNum = (RelativeLayout) findViewById(R.id.rel_act_accountsafe_bindnum);
		relIDVerify = (RelativeLayout) findViewById(R.id.rel_act_accountsafe_idverify);
		linearLayout = (LinearLayout) findViewById(R.id.lin_act_accountsafe_dybox);
		dynamicBox = new DynamicBox(this, linearLayout);
	}

	@Override
	public void initData() {
		apiProvider = new ApiProvider(this, this);
		// This registration pairs with the unregister in onDestroy; without that unregister the
		// default bus keeps a reference to the destroyed activity.
		EventBus.getDefault().register(this);
	}

	@Override
	public void loadDataAndFillView() {
		apiProvider.getIDinfo();
		dynamicBox.showLoadingLayout();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Other action types carried by the event are ignored; only EVENT_USERVERIFY triggers a
	 * reload.
	 */
	@Subscribe
	public void onEventMainThread(EventModify event) {
		switch (event.getEventAciton()) {
		// identity info was edited
		case EventModify.EVENT_USERVERIFY:
			apiProvider.getIDinfo();
			break;
		}
	}

	@Override
	public void initListener() {
		relIDVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A non-empty real name opens RealNameVerifiedActivity with the whole user as an
				// extra. A null or empty name opens RealNameVerifyActivity with no extras.
				if (mUSer.getRealname() != null
						&& !mUSer.getRealname().equals("")) {
					Intent intent = new Intent(AccountSafeActivity.this,
							RealNameVerifiedActivity.class);
					intent.putExtra("user", mUSer);
					startActivity(intent);
				} else {
					Intent intent = new Intent(AccountSafeActivity.this,
							RealNameVerifyActivity.class);
					startActivity(intent);
				}
			}
		});
		relPhoneNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(AccountSafeActivity.this,
						BindTelNumActivity.class);
				// The current number is handed on as "numString", which BindTelNumActivity shows
				// in its notice.
				intent.putExtra("numString", mUSer.getMobile());
				startActivity(intent);
			}
		});
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                apiProvider.getIDinfo();
                dynamicBox.showLoadingLayout();
            }
        });
		imgback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	public void handleActionFinish(String actionName, Object object) {
		super.handleActionFinish(actionName, object);
	}

	@Override
	public void handleActionError(String actionName, Object object) {
		super.handleActionError(actionName, object);
		if (actionName.equals("getIDinfo")) {
			dynamicBox.showExceptionLayout();
		}
	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		if (actionName.equals("getIDinfo")) {
			User user = (User) object;
			// A null result leaves the loading layout showing and mUSer unchanged.
			if (user != null) {
				dynamicBox.hideAll();
				mUSer = user;
				tvPhoneNum.setText(mUSer.getMobile());
				// Uses the same null-or-empty test as the click handler, so the label agrees with
				// the screen it leads to. A name is shown in the normal text color; otherwise
				// "未设置" is shown in the accent color.
				if (mUSer.getRealname() != null
						&& !mUSer.getRealname().equals("")) {
					tvIDVerify.setTextColor(getResources().getColor(
							R.color.colorTextBalck));
					tvIDVerify.setText(mUSer.getRealname());
				} else {
					tvIDVerify.setTextColor(getResources().getColor(
							R.color.colorAccent));
					tvIDVerify.setText("未设置");
				}
			}
		}
	}

}
