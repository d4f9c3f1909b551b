package com.dh.platform.widget.splash;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows a web page (the link given to newInstance), such as an agreement, in a dialog. */
public class PrivacyPolicyTipsDialog extends DialogFragment {

    public static PrivacyPolicyTipsDialog newInstance(String link) {
        PrivacyPolicyTipsDialog dialog = new PrivacyPolicyTipsDialog();
        Bundle args = new Bundle();
        args.putString("link", link);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView web = new WebView(inflater.getContext());
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        return web;
    }

    /** The page loads once the view is made, so that a subclass's script objects are there for it. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((WebView) view).loadUrl(getArguments().getString("link"));
    }

    public void showDialog(Activity activity, String tag) {
        show(activity.getFragmentManager(), tag);
    }
}
