package com.dh.platform.widget;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dh.logsdk.log.Log;
import com.dh.platform.web.WebInteraction;

/**
 * Shows the page of the "dh_web_url" extra in a WebView with scripts on; subclasses add their
 * script bridges. Back goes back in the page history, then closes.
 */
public class BaseWebActivity extends Activity implements WebInteraction {

    protected WebView mWebView;
    protected WebInteraction mCallback = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        String url = getIntent().getStringExtra("dh_web_url");
        Log.d("open web page: " + url);
        mWebView.loadUrl(url == null ? "" : url);
    }

    public void addJsInterface(Object bridge, String name) {
        mWebView.addJavascriptInterface(bridge, name);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
