/*
 * Last step of changing the bound number. It takes the six-digit code sent to the new number and
 * submits it with the old and new numbers through upDateMobile, then returns to
 * AccountSafeActivity on success. A 60-second countdown, driven by delayed handler messages, keeps
 * the resend label disabled. A resend asks getCode for the new number and restarts the countdown
 * only once that request succeeds.
 */
package com.zenvimex.fbw.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.provider.ApiProvider;
import com.liu.mframe.base.BaseActivity;

public class BindNewTelCodeActivity extends BaseActivity {
	private static final int QCODE_TIME_MSG = 1;
	private ImageView imgBack;
	private TextView tvOverride, tvReCode;
	private EditText edCode;
	/**
	 * Seconds left on the resend countdown; every path that starts a countdown first resets it to
	 * 60.
	 */
	private int QcodeTime = 60;
	private String phoneNum;
	private String oldNum;
	private ApiProvider apiProvider;

	@Override
	public void initViewFromXML() {
		setFrontStatuColor(R.color.colorAlphblack);
		setTitelBar(R.layout.titlebar_bindtel);
		setContent(R.layout.activity_bindtelcode);
		imgBack = (ImageView) findViewById(R.id.image_back);
		tvOverride = (TextView) findViewById(R.id.text_act_bindtelcode_override);
		tvReCode = (TextView) findViewById(R.id.text_act_bindtelcode_qcode);
		edCode = (EditText) findViewById(R.id.edit_act_bindtelcode_qcode);
	}

	@Override
	public void initData() {
		// Both extras come from BindNewTelNumActivity: "phoneNum" is the new number and "oldNum"
		// the original one.
		phoneNum = getIntent().getExtras().getString("phoneNum");
		oldNum = getIntent().getExtras().getString("oldNum");
		apiProvider = new ApiProvider(this, this);
	}

	@Override
	protected void messageHand(Message msg) {
		super.messageHand(msg);
		if (msg.what == QCODE_TIME_MSG) {
			// Each tick lowers the count and reposts itself. Starting from 60, the first tick
			// shows 59 and the 59th shows 1; the 60th finds 1 and re-enables the label, so the
			// label stays disabled about 60 seconds.
			if (QcodeTime == 1) {
				tvReCode.setText("获取语音验证码");
				tvReCode.setEnabled(true);
			} else {
				QcodeTime--;
				tvReCode.setText(QcodeTime + "秒后重试");
				mHandler.sendEmptyMessageDelayed(QCODE_TIME_MSG, 1000);
			}
		}
	}

	@Override
	public void loadDataAndFillView() {
		tvReCode.setText("获取语音验证码");
		QcodeTime = 60;
		// Disabled at once because the previous screen opened this one only after a code request
		// succeeded. It still shows the request text until the first tick.
		tvReCode.setEnabled(false);
		mHandler.sendEmptyMessageDelayed(QCODE_TIME_MSG, 1000);
	}

	@Override
	public void initListener() {
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		tvOverride.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (edCode.getText().toString() == null
						|| edCode.getText().toString().equals("")) {
					showToast("请输入验证码");
				} else if (edCode.getText().toString().length() != 6) {
					showToast("请输入6位验证码");
				} else {
					apiProvider.upDateMobile(oldNum, phoneNum, edCode.getText().toString());
					showProgressDialog("");
				}
			}
		});
		tvReCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Resends use type "2", while the number screens send "1" for the first request.
				apiProvider.getCode(phoneNum, "2");
				showProgressDialog("获取语音验证码");
			}
		});
	}

	@Override
	public void handleActionFinish(String actionName, Object object) {
		super.handleActionFinish(actionName, object);
		if (actionName.equals("upDateMobile")) {
			dismissProgressDialog();
		} else if (actionName.equals("getCode")) {
			dismissProgressDialog();
		}
	}

	@Override
	public void handleActionError(String actionName, Object object) {
		super.handleActionError(actionName, object);
		if (actionName.equals("getCode")) {
			// A failed request re-enables the label at once so the user can retry, because no
			// countdown was started for it.
			tvReCode.setEnabled(true);
		}
	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		if (actionName.equals("upDateMobile")) {
			Intent intent = new Intent(BindNewTelCodeActivity.this,
					AccountSafeActivity.class);
			startActivity(intent);
		} else if (actionName.equals("getCode")) {
			tvReCode.setText("60秒后重试");
			QcodeTime = 60;
			tvReCode.setEnabled(false);
			mHandler.sendEmptyMessageDelayed(QCODE_TIME_MSG, 1000);
		}

	}
}
