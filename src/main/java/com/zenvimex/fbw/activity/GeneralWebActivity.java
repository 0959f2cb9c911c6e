/*
 * Shows one web page inside the app. initViewFromXML sets the layouts and finds the views.
 * loadDataAndFillView configures the WebView, copies each page title into tvTitle and loads the
 * url extra. initListener makes the back icon close the activity, and initData has nothing to do.
 */
package com.zenvimex.fbw.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.liu.mframe.base.BaseActivity;

/**
 * In-app browser: loads the "url" extra and shows the page title in the title bar.
 */
public class GeneralWebActivity extends BaseActivity {

    private ImageView imgback;
    private TextView tvTitle;
    private WebView webView;

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setContent(R.layout.activity_generalweb);
        setTitelBar(R.layout.titlebar_generalweb);

        // The views are looked up only after setContent and setTitelBar, because findViewById
        // finds only views already in the activity's layout.
        imgback = (ImageView) findViewById(R.id.image_back);
        tvTitle = (TextView) findViewById(R.id.text_title);
        webView = (WebView) findViewById(R.id.webview_act_generalweb);
    }

    @Override
    public void initData() {

    }

    @Override
    public void loadDataAndFillView() {
        // The agreement page's settings: wide pages scaled to the screen, JavaScript on.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        // Links open inside this page instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // This runs for each page that loads, so the title follows the links opened inside
                // the WebView.
                tvTitle.setText(title);
            }
        });

        String url = getIntent().getStringExtra("url");
        // Without a url extra, the WebView stays empty but the activity still opens.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void initListener() {
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the activity at once, rather than going back through the WebView's page
                // history.
                finish();
            }
        });
    }
}
