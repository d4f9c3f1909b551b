/*
 * A full-screen WebView loads the URL passed under KEY_URL and, on exit, reports to the
 * DHShare2facebook singleton whether the visit counts as liked. The liked flag becomes true
 * whenever a page finishes loading while the error page is hidden, and false when it finishes
 * while the error page is shown. Leaving through the web layer's back or close button or the
 * system back key reports callbackLiked or callbackUnliked from that flag. The error page's back
 * and close buttons always report unliked. A load error swaps the web layer for the no-data view
 * and stores the failing URL so the refresh button can reload it.
 */
package com.dh.share.channel.facebook.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.share.channel.facebook.DHShare2facebook;

public class WebViewActivity extends Activity {
    public final static String KEY_URL = "dh_web_url";

    protected Activity activity;

    protected String url = "";
    /**
     * Holds the last URL reported by onReceivedError; the refresh button reloads it, and it stays
     * empty until an error occurs.
     */
    protected String failingUrl = "";

    protected WebView webView = null;

    protected View noDataView;
    protected ImageButton backButton;
    protected ImageButton closeButton;
    protected ImageButton webBackButton;
    protected ImageButton webCloseButton;
    protected ImageView logoView;
    protected ProgressBar progressBar;
    protected boolean reloading = false;

    protected View webLayer;

    //是否点赞
    private boolean liked = false;
    /**
     * Mirrors whether the no-data view is showing; onPageFinished reads it to decide the liked
     * flag.
     */
    private boolean showingErrorPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DHUIHelper.setLanguage(this);
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The layout is looked up by name, and initViews finds every view by id inside it.
        setContentView(DHResourceUtils.getLayout("dh_share_activity", this));

        this.activity = this;
        // initViews must run before loadInitialUrl, because it assigns and configures the webView
        // that the load uses.
        this.initViews();
        loadInitialUrl();

    }

    @Override
    protected void onResume() {
        DHUIHelper.setLanguage(this);
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DHUIHelper.setLanguage(this);
    }

    private void initViews() {
        noDataView = DHUIHelper.findViewById("nodata_view", activity);

        // The logo, back, close and refresh controls are looked up inside the no-data view, not
        // the whole activity.
        logoView = (ImageView) DHUIHelper.findViewById(noDataView, "dh_logo", activity);

        backButton = (ImageButton) DHUIHelper.findViewById(noDataView, "dh_back", activity);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving from the error page always reports unliked, whatever the liked flag
                // holds.
                clearWebHistory();
                WebViewActivity.this.finish();
                DHShare2facebook.getInstance().callbackUnliked();
            }
        });

        closeButton = (ImageButton) DHUIHelper.findViewById(noDataView, "dh_close", activity);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearWebHistory();
                WebViewActivity.this.finish();
                DHShare2facebook.getInstance().callbackUnliked();
            }
        });
        // On the error page, back and close are shown and the logo is hidden.
        setButtonVisibility(View.VISIBLE, View.VISIBLE, View.GONE);

        Button refreshButton = (Button) DHUIHelper.findViewById(noDataView, "dh_refresh", activity);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If showNetFailed returns true, the tap does nothing and the error page stays.
                if (DHUIHelper.showNetFailed(activity)) {
                    return;
                }
                // Reloading hides the error page first, so the web layer is visible while
                // failingUrl loads again.
                reloadUrl(webView, failingUrl);
            }
        });

        progressBar = (ProgressBar) DHUIHelper.findViewById("dh_web_pb", activity);

        webView = (WebView) DHUIHelper.findViewById("dh_web", activity);

        webLayer = DHUIHelper.findViewById("dh_web_layer", activity);
        webLayer.setVisibility(View.VISIBLE);

        webBackButton = (ImageButton) DHUIHelper.findViewById("dh_web_back", activity);
        webBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first steps through the page history; only when there is none left does it
                // finish and report the liked flag.
                if (!tryGoBack()) {
                    WebViewActivity.this.finish();
                    if (liked) {
                        DHShare2facebook.getInstance().callbackLiked();
                    } else {
                        DHShare2facebook.getInstance().callbackUnliked();
                    }
                }
            }
        });

        webCloseButton = (ImageButton) DHUIHelper.findViewById("dh_web_close", activity);
        webCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close skips history navigation and leaves at once, reporting the same flag as
                // back.
                clearWebHistory();
                WebViewActivity.this.finish();
                if (liked) {
                    DHShare2facebook.getInstance().callbackLiked();
                } else {
                    DHShare2facebook.getInstance().callbackUnliked();
                }
            }
        });

        setupWebView(webView);
    }
    
    private void setupWebView(WebView webView) {
    	webView.requestFocus();
        // Starts at 100 percent scale, while the wide viewport and overview mode fit the page to
        // the screen width.
        webView.setInitialScale(100);
        
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Every load goes to the network instead of the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        // Turns off password saving and all file-URL access, then removes three named JavaScript
        // interfaces from the view.
        settings.setSavePassword(false);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
        this.webView.removeJavascriptInterface("accessibility");
        this.webView.removeJavascriptInterface("accessibilityTraversal");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                String result = "errorCode:" + errorCode + ", desc:" + description + ", failingUrl:" + failingUrl;
                Log.d("onReceiveError: " + result);
                WebViewActivity.this.progressBar.setVisibility(View.GONE);
                // The failing URL is copied into the activity field, which the refresh button
                // reads.
                WebViewActivity.this.failingUrl = failingUrl;
                showErrorPage(true);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Never continue over an invalid certificate
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("shouldOverrideUrlLoading: " + url);
                // When showNetFailed returns true, returning true cancels the navigation, so the
                // page stays as it is.
                if (DHUIHelper.showNetFailed(activity)) {
                    return true;
                }
                // A non-empty URL is loaded in this same view and consumed; an empty one falls
                // through to the WebView's default handling.
                if (!DHTextUtils.isEmpty(url)) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d("onPageStarted --->>> " + url);
                WebViewActivity.this.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("onPageFinished --->>> " + url);
                // For example, an error calls showErrorPage(true), so the page that finishes next
                // sets liked to false; a refresh calls showErrorPage(false), so a successful
                // reload sets it back to true.
                liked = !showingErrorPage;
                WebViewActivity.this.progressBar.setVisibility(View.GONE);
            }
        });
        
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.v("progress: " + newProgress);
                // The progress runs from 0 to 100 and is copied straight into the bar.
                WebViewActivity.this.progressBar.setProgress(newProgress);
                
            }

            
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            	// The alert text is shown as a toast; returning false still lets the WebView
            	// handle the alert in its default way.
            	DHUIHelper.ShowToast(activity, message);
                return false;
            }
            
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("onConsoleMessage, msg:" + consoleMessage.message() + ", lineNumber: "
                        + consoleMessage.lineNumber() + ", sourceId: " + consoleMessage.sourceId());
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    protected void loadInitialUrl() {
        this.url = getIntent().getStringExtra(KEY_URL);
        webView.loadUrl(this.url);
    }
    
    /**
     * Exposes the object to page scripts under the given name; this works because JavaScript is
     * enabled in setupWebView.
     */
    protected void addJsInterface(Object object, String name) {    
    	webView.addJavascriptInterface(object, name);
    }
    
    /**
     * Returns true after stepping back one page. Otherwise it clears the history and returns
     * false, and callers then finish the activity.
     */
    protected boolean tryGoBack() {
    	if(webView.canGoBack()){
    		webView.goBack();
    		return true;
    	}
    	clearWebHistory();
    	return false;
    }
    
    /**
     * true shows the no-data view and hides the web layer; false does the reverse.
     */
    private void showErrorPage(boolean show) {
        showingErrorPage = show;
        noDataView.setVisibility(show ? View.VISIBLE : View.GONE);
        webLayer.setVisibility(show ? View.GONE : View.VISIBLE);
        Log.d("shouldShowErrorPage:" + show);
    }

    /**
     * Each view is null-checked, so calling this before initViews has assigned them does nothing.
     */
    protected void setButtonVisibility(int backBtnVisible,
                                       int closeBtnVisible,
                                       int logoVisible) {
        if (backButton != null) {
            backButton.setVisibility(backBtnVisible);
        }

        if (closeButton != null) {
            closeButton.setVisibility(closeBtnVisible);
        }
        if (logoView != null) {
            logoView.setVisibility(logoVisible);
        }
    }

    private void reloadUrl(WebView webview, String url) {
        reloading = true;
        Log.d("reloadUrl:" + url);
        showErrorPage(false);
        webview.loadUrl(url);
    }

    protected void clearWebHistory() {
        if (webView != null) {
            webView.clearHistory();
        } else {
            Log.d("tryClearHistory", "webView is null");
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same rule as the web back button; super.onBackPressed
        // finishes the activity before the callback is reported.
        if(!tryGoBack()) {
            super.onBackPressed();
            //如果点击了返回按钮,则回调接口
            if (liked) {
                DHShare2facebook.getInstance().callbackLiked();
            } else {
                DHShare2facebook.getInstance().callbackUnliked();
            }
        }
    }
}
