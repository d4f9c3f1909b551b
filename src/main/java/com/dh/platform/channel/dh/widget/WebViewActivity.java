/*
 * Web page activity that, after the base setup, exposes a DHSigninJS bridge to page scripts as the
 * JavaScript object "CDLAndroid".
 */
package com.dh.platform.channel.dh.widget;

import android.os.Bundle;

import com.dh.platform.channel.esoul.DHSigninJS;
import com.dh.platform.widget.BaseWebActivity;

public class WebViewActivity extends BaseWebActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addJsInterface(new DHSigninJS(this, mWebView, mCallback) ,"CDLAndroid");
	}
}
