/*
 * Opening step of changing the bound mobile number. It shows the current number, passed in as
 * "numString", and validates a typed number against the eleven-digit pattern. It then requests a
 * code for that number with getCode and, on success, opens BindTelCodeActivity with the typed
 * number.
 */
package com.zenvimex.fbw.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.provider.ApiProvider;
import com.liu.mframe.base.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BindTelNumActivity extends BaseActivity {
	private ImageView imgBack;
	private TextView tvNextStep, tvNotice;
	private EditText edNum;
	/**
	 * numString is only displayed; phoneNum is the typed number, and it is what gets sent and
	 * passed on.
	 */
	private String numString, phoneNum;
	private ApiProvider apiProvider;

	@Override
	public void initViewFromXML() {
		setFrontStatuColor(R.color.colorAlphblack);
		setTitelBar(R.layout.titlebar_bindtel);
		setContent(R.layout.activity_bindtelnum);
		imgBack = (ImageView) findViewById(R.id.image_back);
		tvNotice = (TextView) findViewById(R.id.text_act_bindtelnum_code_notice);
		tvNextStep = (TextView) findViewById(R.id.text_act_bindtelNum_nextstep);
		edNum = (EditText) findViewById(R.id.edit_act_bindtelnum_phonenum);
	}

	@Override
	public void initData() {
		numString = getIntent().getExtras().getString("numString");
		apiProvider = new ApiProvider(this, this);
	}

	@Override
	public void loadDataAndFillView() {
		// If the extra is missing, string concatenation prints "null" inside the notice.
		tvNotice.setText("您已绑定 " + numString + " 的手机号，更换手机号码需先验证原手机号后绑定新手机号");
	}

	@Override
	public void initListener() {
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		tvNextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty field stops with a toast before the pattern is compiled or tried.
				if (edNum.getText().toString() == null
						|| edNum.getText().toString().equals("")) {
					showToast("请填写您的手机号！");
				} else {
					// 1, then one of 3/4/5/7/8, then nine digits, 11 in all. matches() takes the
					// whole input, nothing around it.
					Pattern p = Pattern.compile("[1][34578][0-9]{9}");
					Matcher matcher = p
							.matcher(edNum.getText().toString());
					if (!matcher.matches()) {
						showToast("请填写11位正确的手机号码！");
					} else {
						phoneNum = edNum.getText().toString();
						// Type "1" is sent for the first request on both number screens; the code
						// screens send "2" for a resend.
						apiProvider.getCode(phoneNum, "1");
						showProgressDialog("");
					}
				}
			}
		});
	}

	/**
	 * Closes the dialog shown by the click; navigation on success happens separately in
	 * handleActionSuccess.
	 */
	@Override
	public void handleActionFinish(String actionName, Object object) {
		super.handleActionFinish(actionName, object);
		if (actionName.equals("getCode")) {
			dismissProgressDialog();
		}
	}
	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		if (actionName.equals("getCode")) {
			Intent intent = new Intent(BindTelNumActivity.this,
					BindTelCodeActivity.class);
			intent.putExtra("phoneNum", phoneNum);
			startActivity(intent);
		}
	}
}
