/*
 * Collects the new mobile number after the old one has been verified. It checks the input against
 * the eleven-digit pattern and requests a code for it with getCode. Only when that request
 * succeeds does it open BindNewTelCodeActivity, carrying both the new number and the old one.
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

public class BindNewTelNumActivity extends BaseActivity {
	private ImageView imgBack;
	private TextView tvNextStep, tvNotice;
	private EditText edNum;
	private ApiProvider apiProvider;
	/**
	 * Set just before getCode and read in the success callback, so the next screen receives the
	 * number the code was actually sent to.
	 */
	private String phoneNum;
	private String oldNum;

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
		// BindTelCodeActivity passes the verified original number under "phoneNum"; here it
		// becomes oldNum. The new number reuses the name "phoneNum" when it is passed forward.
		oldNum = getIntent().getExtras().getString("phoneNum");
		apiProvider = new ApiProvider(this, this);
	}

	@Override
	public void loadDataAndFillView() {
		tvNotice.setText("请填写新的手机号");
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
					// 1, then one of 3/4/5/7/8, then nine digits, 11 in all, e.g. "13800138000".
					// matches() takes the whole input, nothing around it.
					Pattern p = Pattern.compile("[1][34578][0-9]{9}");
					Matcher matcher = p
							.matcher(edNum.getText().toString());
					if (!matcher.matches()) {
						showToast("请填写11位正确的手机号码！");
					} else {
						phoneNum = edNum.getText().toString();
						apiProvider.getCode(phoneNum, "1");
						showProgressDialog("");
					}
				}
			}
		});
	}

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
			Intent intent = new Intent(BindNewTelNumActivity.this,
					BindNewTelCodeActivity.class);
			intent.putExtra("phoneNum", phoneNum);
			// The code screen also needs the old number, because upDateMobile takes the old
			// number, the new number and the code together.
			intent.putExtra("oldNum", oldNum);
			startActivity(intent);
		}
	}
}
