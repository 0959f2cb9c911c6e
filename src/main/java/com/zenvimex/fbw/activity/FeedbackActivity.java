/*
 * Collects free-text feedback of up to 500 characters, shows a live count, and sends it through
 * ApiProvider.feedBack. A submit tap starts the request and a progress dialog. handleActionFinish
 * closes the dialog, and handleActionSuccess shows a thank-you toast and closes the screen. Empty
 * input is stopped with a toast before any request.
 */
package com.zenvimex.fbw.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.provider.ApiProvider;
import com.liu.mframe.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class FeedbackActivity extends BaseActivity {
    private ImageView imgback;
    private EditText edContent;
    private TextView tvcnt;
    private TextView tvSubmit;

    private ApiProvider apiProvider;

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_feedback);
        setContent(R.layout.activity_feedback);
        imgback=(ImageView) findViewById(R.id.image_back);
        edContent=(EditText)findViewById(R.id.edit_act_feedback_content);
        tvcnt=(TextView)findViewById(R.id.text_act_feedback_count);
        tvSubmit=(TextView)findViewById(R.id.text_act_feedback_submit);
    }

    @Override
    public void initData() {
        apiProvider=new ApiProvider(this,this);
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
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content= edContent.getText().toString();
                // TextUtils.isEmpty only catches an empty field, so input made of spaces alone is
                // still sent.
                if(TextUtils.isEmpty(content)){
                    showToast("请填写您的意见");
                    return;
                }else{
                    apiProvider.feedBack(content);
                    // The dialog stays up until the "feedBack" action reports finished.
                    showProgressDialog("");
                    MobclickAgent.onEventValue(FeedbackActivity.this, "submitFeedBack", null, 0);
                }
            }
        });
        edContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows a count against a limit of 500. Above 500 characters the text is cut back
                // to 500, which runs this again to update the counter; the field stays editable.
                int cnt=edContent.getText().toString().length();
                if(cnt<=500){
                    // With 120 characters the counter reads "120/500".
                    tvcnt.setText(cnt + "/500");
                    edContent.setEnabled(true);
                }else{
                    s.delete(500, cnt);
                }
            }
        });
    }

    @Override
    public void handleActionFinish(String actionName, Object data) {
        super.handleActionFinish(actionName, data);
        if(actionName.equals("feedBack")){
            dismissProgressDialog();
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object data) {
        super.handleActionSuccess(actionName, data);
        if(actionName.equals("feedBack")){
            showToast("谢谢您的反馈!");
            // Only this success handler closes the screen here; the typed text stays otherwise.
            finish();
        }
    }
}
