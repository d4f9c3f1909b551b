/*
 * Collects an email, a password and its confirmation, then either registers a new account or links
 * a guest account, chosen by the static mode field. onCreateView wires the views, filters and
 * buttons. onViewStateRestored clears the fields, ticks the terms box and adds the text and editor
 * listeners, while onResume and onPause add and remove the focus listeners. A submit validates in
 * a fixed order, then calls DHSigninHelper while a loading dialog is shown. On success it shows a
 * hint toast, reports through callbackOk and dismisses; on failure it shows a message and keeps
 * the dialog open. Because mode is static, setMode affects every instance until it is changed
 * again.
 */
package com.dh.platform.channel.esoul.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.framework.widget.DHLoadingDialog;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.dh.DHSigninCfg;
import com.dh.platform.channel.esoul.DHSigninHelper;
import com.dh.platform.widget.DHPlatformBaseDialog;
import com.dh.platform.widget.splash.UserAgreedUtils;

/**
 * 注册对话框
 */
public class DHSignupDialog extends DHPlatformBaseDialog {
	/**
	 * Values for the static mode field: MODE_SIGNUP routes a submit to signup, and any other value
	 * routes it to linkSignup.
	 */
	public static final int MODE_SIGNUP = 0;
	public static final int MODE_LINK = 1;
    // static var
    private static int mode = 0;

	public static DHSignupDialog newInstance() {
		return new DHSignupDialog();
	}

    private EditText name;
    private EditText confirm;
    private EditText pwd;
    private CheckedTextView termsCheck;
    /**
     * Set to true once the terms link is tapped while an activity is available.
     */
    private boolean showTerms = false; //是否显示过“服务协议”的dialog

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, "dh_signup_dialog");

        name = (EditText)DHUIHelper.findViewById(view, "dh_signup_mail", mCtx);
        name.requestFocus();

        pwd = (EditText)DHUIHelper.findViewById(view, "dh_signup_pwd", mCtx);
        confirm = (EditText)DHUIHelper.findViewById(view, "dh_signup_pwd_confirm", mCtx);

        Button signup = (Button)DHUIHelper.findViewById(view, "dh_signup", mCtx);
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // termsCheck is assigned further down this method; the listener reads it only at
                // click time, after onCreateView has returned.
                if (termsCheck.isChecked()) {
				    signup(name, pwd, confirm);
                } else {
                    DHUIHelper.ShowToast(mCtx, DHResourceUtils.getString("dh_err_terms_agree", mCtx));
                }
            }
        });
        // The label reflects mode only when the view is created, whereas the submit path reads
        // mode again at click time.
        if (mode == MODE_LINK) {
            signup.setText(DHResourceUtils.getString("dh_link_signup", mCtx));
        } else {
            signup.setText(DHResourceUtils.getString("dh_continue", mCtx));
        }

        termsCheck = (CheckedTextView)DHUIHelper.findViewById(view, "dh_signup_terms", mCtx);
        termsCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckedTextView does not toggle itself on click, so the state is flipped by
                // hand.
                termsCheck.setChecked(!termsCheck.isChecked());
            }
        });

        TextView link = (TextView)DHUIHelper.findViewById(view, "dh_terms_link", mCtx);
        String terms = DHResourceUtils.getString("dh_signup_terms", mCtx);
        // The terms string resource is rendered as HTML markup, not shown as literal text.
        link.setText(Html.fromHtml(terms));
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity act = getShowActivity();
                // The link dialog opens only when a showing activity exists, but it is built from
                // mCtx cast to Activity.
                if (act != null) {
                    UserAgreedUtils.getInstance((Activity) mCtx).showLinkDialogByKey("dh_user_server");
                    showTerms = true;
                }
            }
        });

        // 输入过滤
        MyInputFilter myFilter = new MyInputFilter();
        // Filters run in order: input is capped at 20 characters, then MyInputFilter drops
        // whitespace-only insertions.
        pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20), myFilter});
        confirm.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20), myFilter});

        if (mCloseBtn != null) {
            mCloseBtn.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Each restore empties every field and error and puts focus on the email field, and the
        // terms box then starts checked.
        resetEditText();
        termsCheck.setChecked(true);

        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("afterTextChanged");
                // Any edit to the email clears the error set by signup validation.
                name.setError(null);
            }
        });

        // set listener
        pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_NEXT or any key-down event, such as a hardware Enter, triggers the
                // password check; returning false leaves the keyboard's own handling in place.
                if (actionId == EditorInfo.IME_ACTION_NEXT ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (!DHSigninCfg.checkSignupPwd(mCtx, name, pwd)) {
                        pwd.requestFocus();
                    }
                }
                return false;
            }
        });
        confirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (!checkConfirmPwd(pwd, confirm)) {
                        confirm.requestFocus();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Both values are trimmed before comparing, so "abc " matches "abc"; a match does not clear an
     * error set earlier on confirm.
     */
    private boolean checkConfirmPwd(EditText pwd, EditText confirm) {
        String pwdStr = pwd.getText().toString().trim();
        String confirmStr = confirm.getText().toString().trim();
        boolean equals = pwdStr.equals(confirmStr);
        if (!equals) {
            confirm.setError(DHResourceUtils.getString("dh_err_pwd_consistent", mCtx));
        }
        return equals;
    }

    @Override
    public void onResume() {
        super.onResume();

        // set listener
        name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("hasFocus: " + hasFocus);
            }
        });
        confirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("hasFocus: " + hasFocus);
                if (hasFocus) {
                    // Posting runs the check after the current focus change is handled, so moving
                    // focus back to pwd takes effect after confirm has gained it.
                    confirm.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!DHSigninCfg.checkSignupPwd(mCtx, name, pwd)) {
                                pwd.requestFocus();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removing the listeners here pairs with onResume, so repeated resumes do not leave
        // listeners from earlier cycles.
        name.setOnFocusChangeListener(null);
        confirm.setOnFocusChangeListener(null);
    }

    @Override
    public void cancelDialog() {
        // Fields are emptied before closing so that a reused dialog does not show the previous
        // password.
        clearEditText();
        super.cancelDialog();
    }

    @Override
    public void dismissDialog() {
        clearEditText();
        super.dismissDialog();
    }

    private void signup(EditText name, EditText pwd, EditText confirm) {
        String inputStr = name.getText().toString().trim();
        if (DHTextUtils.isEmpty(inputStr)) {
            name.setError(DHResourceUtils.getString("dh_err_input_empty", mCtx));
            name.requestFocus();
        } else if (!DHTextUtils.isPattern(inputStr, "^([a-zA-Z0-9._-])+@([a-zA-Z0-9_-])+((\\.[a-zA-Z0-9_-]{2,6}){1,2})$")) {
            name.setError(DHResourceUtils.getString("dh_err_invalid_email", mCtx));
            name.requestFocus();
        } else if (!DHSigninCfg.checkSignupPwd(mCtx, name, pwd)) {
            pwd.requestFocus();
        } else if (!checkConfirmPwd(pwd, confirm)) {
            confirm.requestFocus();
        } else {
            // signup
            String accountStr = name.getText().toString().trim();
            String passwordStr = pwd.getText().toString().trim();
            // mode is read at submit time, so a setMode call after the view was built still
            // changes the route.
            if (mode == MODE_SIGNUP) {
                signup(accountStr, passwordStr);
            } else {
                linkSignup(accountStr, passwordStr);
            }
		}
    }

    /*
     * 访客账号绑定注册
     */
    private void linkSignup(String accountStr, String passwordStr) {
        final Activity act = getShowActivity();
        if (act != null) {
            // The loading dialog is dismissed only inside the callback, and only for the matching
            // request code.
            final DHLoadingDialog dialog = new DHLoadingDialog(getShowActivity());
            dialog.show();
            DHSigninHelper.getInstance().guestLinkSignup(act, accountStr, passwordStr, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    // Only request code 23 is handled; any other code leaves both the loading
                    // dialog and this dialog open.
                    if (23 == requestCode) {
                        dialog.dismissDialog();
                        if (resultCode == 0) {
                            showSecurityEmailHint();
                            callbackOk(requestCode, resultData);
                            dismissDialog();
                        } else {
                            DHSigninCfg.showLinkSignupFail(mCtx, resultData);
                        }
                    }
                }
            });
        }
    }

    /*
     * 普通注册
     */
    private void signup(String accountStr, String passwordStr) {
        final Activity act = getShowActivity();
        if (act != null) {
            final DHLoadingDialog dialog = new DHLoadingDialog(getShowActivity());
            dialog.show();

            DHSigninHelper.getInstance().signup(getShowActivity(), accountStr, passwordStr, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    if (1 == requestCode) {
                        dialog.dismissDialog();
                        if (resultCode == 0) {
                            showSecurityEmailHint();
                            callbackOk(requestCode, resultData);
                            dismissDialog();
                        } else {
                            DHSigninCfg.showSignupFail(mCtx, resultData);
                        }
                    }
                }
            });
        }
    }

    private void showSecurityEmailHint() {
        DHUIHelper.ShowToast(mCtx, DHResourceUtils.getString("dh_security_mail_hint", mCtx));
    }

    private void resetEditText() {
        clearEditText();
        focusOnName();
    }

    private void clearEditText() {
        // setText(null) leaves each field empty.
        name.setText(null);
        pwd.setText(null);
        confirm.setText(null);

        name.setError(null);
        pwd.setError(null);
        confirm.setError(null);
    }

    /**
     * 将焦点移到name上
     */
    private void focusOnName() {
        // Focus is cleared from the password fields first so that the email field ends up as the
        // only focused input.
        confirm.clearFocus();
        pwd.clearFocus();
        name.requestFocus();
    }

    /**
     * An instance method that writes the static field, so it changes the mode for every instance.
     */
    public void setMode(int mode) {
        DHSignupDialog.mode = mode;
    }

    private class MyInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // A keystroke of a single space returns "", which blocks it, while a paste such as "a
            // b" has non-blank content and is kept whole, spaces included.
            if ("".equals(source.toString().trim())) {
                return "";
            } else {
                return source;
            }
        }
    }
}
