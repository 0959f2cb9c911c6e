/*
 * Shows the user agreement page in a WebView and lets the user accept or decline it, returning the
 * choice as the activity result. initViewFromXML binds the views, loadDataAndFillView configures
 * the WebView and loads the page, and initListener wires the three controls that close the screen.
 */
package com.zenvimex.fbw.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.provider.ApiProvider;
import com.liu.mframe.base.BaseActivity;

public class UserAgreementActivity extends BaseActivity {

    private ImageView imgback;
    private TextView tvAgree;
    private TextView tvNotAgree;
    private WebView webView;

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setContent(R.layout.activity_useragreement);
        setTitelBar(R.layout.titlebar_useragreement);

        imgback = (ImageView) findViewById(R.id.image_back);
        webView = (WebView) findViewById(R.id.webview_act_useragreement);

        tvAgree = (TextView) findViewById(R.id.text_act_useragreement_agree);
        tvNotAgree = (TextView) findViewById(R.id.text_act_useragreement_not);

        webView = (WebView) findViewById(R.id.webview_act_useragreement);
    }

    @Override
    public void initData() {

    }

    @Override
    public void loadDataAndFillView() {

        // Wide viewport together with overview mode lays the page out at its own viewport width
        // and then scales it down to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // JavaScript on the page can run, and it may open windows without a user gesture.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setLoadWithOverviewMode(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // The address is the H5HOST constant followed by the agreement path, so pointing at
        // another host only means changing the constant in ApiProvider.
        webView.loadUrl(ApiProvider.H5HOST + "/mobile/mycenter/agreement");
    }

    @Override
    public void initListener() {
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back leaves without setting a result, just as decline does.
                finish();
            }
        });
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the agree button reports RESULT_OK, so back and decline both
                // leave the caller with the default canceled result.
                setResult(RESULT_OK);
                finish();
            }
        });

        tvNotAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
