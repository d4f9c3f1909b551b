/*
 * Shows the account sign-in dialog, either as a normal login or, when the static mode is
 * MODE_LINK, as a flow that links the guest to an account. In login mode, saved accounts come from
 * DHSigninDBHelper and fill a spinner, followed by two marker entries that draw as the "other
 * account" and "clear all" buttons. Sign-in goes through DHSigninHelper by one of three paths:
 * stored-token history sign-in, password sign-in or link sign-in. Each path shows a loading
 * dialog, then calls callbackOk and dismisses on success. hideDialog and reShowDialog hide and
 * restore the input fields around child screens.
 */
package com.dh.platform.channel.esoul.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.framework.widget.DHLoadingDialog;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.dh.DHSigninCfg;
import com.dh.platform.channel.dh.widget.WebViewActivity;
import com.dh.platform.channel.esoul.DHSigninHelper;
import com.dh.platform.channel.esoul.db.DHSigninDBHelper;
import com.dh.platform.channel.esoul.entities.DHSigninInfo;
import com.dh.platform.widget.DHPlatformBaseDialog;
import com.dh.server.DHUrl;

import java.util.List;

@SuppressWarnings("ResourceType")
public class DHSigninDialog extends DHPlatformBaseDialog {

    /**
     * Values for the static mode field. MODE_LOGIN loads and offers saved accounts. MODE_LINK
     * never loads history, so the history UI never appears and the buttons use the link texts.
     */
    public static final int MODE_LOGIN = 0;
    public static final int MODE_LINK = 1;

    private EditText name, pwd;
    private Spinner spinner;
    private CheckedTextView rememberMe;
    private DHSignupDialog mSignupDialog;
    /**
     * Saved accounts read from the database in login mode, followed by the "other" and "clear"
     * marker entries whose uid is "-1". It stays null in link mode, and every history check treats
     * null and empty alike.
     */
    private List<DHSigninInfo> infos;
    private SigninHistoryAdapter historyAdapter;
    /**
     * Set when the forgot-password page is opened. Nothing in this class reads it back.
     */
    private boolean showForgotPwd = false;

    /**
     * Static, so setMode affects the next instance created as well as this one, until
     * onDestroyView resets it.
     */
    private static int mode = MODE_LOGIN;

    public static DHSigninDialog newInstance() {
        return new DHSigninDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up by resource name at runtime through DHUIHelper, so the layout must
        // define every id named here.
        View view = super.onCreateView(inflater, container, "dh_signin_dialog");
        name = (EditText) DHUIHelper.findViewById(view, "dh_signin_name", mCtx);
        pwd = (EditText) DHUIHelper.findViewById(view, "dh_signin_pwd", mCtx);
        spinner = (Spinner) DHUIHelper.findViewById(view, "dh_signin_history", mCtx);
        // Only login mode reads saved accounts, so in link mode infos stays null and the dialog
        // always starts with empty, editable fields.
        if (mode == MODE_LOGIN) {
            infos = DHSigninDBHelper.getInstance(mCtx).find(mCtx);
        }

        rememberMe = (CheckedTextView) DHUIHelper.findViewById(view, "dh_remember_me", mCtx);
        rememberMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rememberMe.setChecked(!rememberMe.isChecked());

            }
        });
        // Remember-me is offered only in login mode with no saved accounts. When history exists
        // the account is already stored, so the option is hidden.
        if (mode == MODE_LINK) {
            rememberMe.setVisibility(View.GONE);
        } else {
            if (infos != null && infos.size() > 0) {
                rememberMe.setVisibility(View.GONE);
            } else {
                rememberMe.setVisibility(View.VISIBLE);
            }
        }

        Button signup = (Button) DHUIHelper.findViewById(view, "dh_signup", mCtx);
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button opens plain sign-up in login mode and the guest-link sign-up in
                // link mode. This dialog is then hidden rather than dismissed, so reShowDialog can
                // bring it back.
                if (mode == MODE_LOGIN) {
                    showSignupDialog();
                } else {
                    showLinkDialog();
                }
                hideDialog();

            }
        });
        if (mode == MODE_LINK) {
            signup.setText(DHResourceUtils.getString("dh_link_signup", mCtx));
        } else {
            signup.setText(DHResourceUtils.getString("dh_signup_hint", mCtx));
        }

        Button signin = (Button) DHUIHelper.findViewById(view, "dh_signin", mCtx);
        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signin(name, pwd);

            }
        });
        if (mode == MODE_LINK) {
            signin.setText(DHResourceUtils.getString("dh_link_signin", mCtx));
        } else {
            signin.setText(DHResourceUtils.getString("dh_signin", mCtx));
        }

        Button forgotPwd = (Button) DHUIHelper.findViewById(view, "dh_forgot_pwd", mCtx);
        forgotPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the forgot-password web page for result with request code 2000, which
                // onActivityResult matches to rebuild the history when the page returns.
                Activity host = getShowActivity();
                if (host != null) {
                    Intent intent = new Intent(host, WebViewActivity.class);
                    intent.putExtra("dh_web_url", DHUrl.forgotPwdUrl(host));
                    startActivityForResult(intent, 2000);
                    showForgotPwd = true;
                    hideDialog();
                }
            }
        });

        // The back button is hidden because this is the first screen of the flow.
        if (mBackBtn != null) {
            mBackBtn.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Only the forgot-password request is handled. The saved accounts are read again because
        // that page may have changed them, and the dialog is shown again in both modes.
        if (requestCode == 2000 && getShowActivity() != null) {
            if (mode == MODE_LOGIN) {
                Activity activity = getShowActivity();
                List<DHSigninInfo> infos = DHSigninDBHelper.getInstance(activity).find(activity);
                if (infos != null && infos.size() > 0) {
                    // The existing list object is refilled rather than replaced, so any holder of
                    // the old reference sees the new accounts.
                    if (this.infos != null) {
                        this.infos.clear();
                        this.infos.addAll(infos);
                    } else {
                        this.infos = infos;
                    }

                    // The marker entries are appended after the real accounts. getDropDownView
                    // recognises them by uid "-1" together with the account text "other" or
                    // "clear", and shows buttons in place of an account row.
                    DHSigninInfo clear = new DHSigninInfo();
                    clear.setUid("-1");
                    clear.setAccountview("clear");
                    DHSigninInfo other = new DHSigninInfo();
                    other.setUid("-1");
                    other.setAccountview("other");

                    this.infos.add(other);
                    this.infos.add(clear);
                    historyAdapter = new SigninHistoryAdapter
                            (mCtx, DHResourceUtils.getLayout("dh_signin_history_item", mCtx), this.infos);
                    historyAdapter.setDropDownViewResource(DHResourceUtils.getLayout("dh_signin_history_item", mCtx));
                    historyAdapter.setNotifyOnChange(true);
                    spinner.setAdapter(historyAdapter);
                    spinner.setSelection(0, true);
                } else {
                    // No saved accounts remain, so the adapter and the list are emptied, and
                    // reShowDialog then switches to empty editable fields.
                    if (historyAdapter != null) {
                        historyAdapter.clear();
                    }
                    if (this.infos != null) {
                        this.infos.clear();
                    }
                }
            }
            reShowDialog();
        }
    }

    private void showSignupDialog() {
        // The sign-up dialog is created once and reused. Its callback is set again on each
        // opening, and its mode is fixed to 0 for plain sign-up.
        if (mSignupDialog == null) {
            mSignupDialog = DHSignupDialog.newInstance();

        }
        mSignupDialog.setDHSDKCallback(1, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String desc) {
                // Request code 1 is the login result. On success the result is passed on and this
                // dialog closes. Otherwise isForceClose gets the description.
                if (1 == requestCode) {
                    if (resultCode == 0) {
                        callbackOk(requestCode, desc);
                        dismissDialog();
                    } else {
                        isForceClose(desc);
                    }
                }

            }
        });

        mSignupDialog.setMode(0);
        mSignupDialog.showDialog(getShowActivity(), "dh_signup_dialog");
    }

    private void showLinkDialog() {
        // A fresh link sign-up dialog is created each time with mode 1. It reports under request
        // code 23, which is the same code linkSignin checks.
        DHSignupDialog linkSignupDialog = DHSignupDialog.newInstance();
        linkSignupDialog.setDHSDKCallback(23, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String desc) {
                if (23 == requestCode) {
                    if (resultCode == 0) {
                        callbackOk(requestCode, desc);
                        dismissDialog();
                    } else {
                        isForceClose(desc);
                    }
                }

            }
        });

        linkSignupDialog.setMode(1);
        linkSignupDialog.showDialog(getShowActivity(), "dh_link_signup_dialog");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after the view exists, so it sets up the history display. The first saved account
        // fills the name field, and the password field gets the "******" placeholder that signin
        // treats as "use the stored token".
        boolean flag = infos != null && infos.size() > 0;
        shouldShowHistory(flag);
        if (flag) {
            {
                DHSigninInfo clear = new DHSigninInfo();
                clear.setUid("-1");
                clear.setAccountview("clear");
                DHSigninInfo other = new DHSigninInfo();
                other.setUid("-1");
                other.setAccountview("other");

                this.infos.add(other);
                this.infos.add(clear);
                historyAdapter = new SigninHistoryAdapter
                        (mCtx, DHResourceUtils.getLayout("dh_signin_history_item", mCtx), this.infos);
                historyAdapter.setDropDownViewResource(DHResourceUtils.getLayout("dh_signin_history_item", mCtx));
                historyAdapter.setNotifyOnChange(true);
                spinner.setAdapter(historyAdapter);
                spinner.setSelection(0, true);
                name.setText(this.infos.get(0).getAccountview());
                pwd.setText("******");
            }
        }
        // Remember-me starts checked. Its value is passed to DHSigninHelper.signin only on
        // password login.
        rememberMe.setChecked(true);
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
                // Editing the name clears its error, which is also what lets the touch listener in
                // shouldShowHistory react to the arrow again.
                name.setError(null);
            }
        });

        pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The password is checked when the keyboard's Done action fires or on a key-down
                // event. Returning false leaves the default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (!DHSigninCfg.checkPwd(mCtx, name, pwd)) {
                        pwd.requestFocus();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Name validation on focus loss is active only while the dialog is resumed. It is removed
        // in onPause and in hideDialog, so checks don't fire while a child screen covers the
        // dialog.
        name.setOnFocusChangeListener(new NameFocusChangeListener());
    }

    @Override
    public void onPause() {
        super.onPause();
        name.setOnFocusChangeListener(null);
    }

    @Override
    public void cancelDialog() {
        clearEditText();
        super.cancelDialog();
    }

    @Override
    public void dismissDialog() {
        Log.d("准备释放dialog");
        // The dismissal runs only if the host activity exists and the dialog is showing, and it is
        // posted to the UI thread. dismissAllowingStateLoss lets it go through even after the
        // host's state has been saved.
        final Activity act = getActivity();
        final Dialog dialog = getDialog();
        if (act != null && dialog != null && dialog.isShowing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearEditText();
                    dismissAllowingStateLoss();
                }
            });
        }
    }

	@Override
	public void reShowDialog() {
		// Reverses hideDialog. It then picks the history or the empty-field layout from the
		// current infos and puts back the focus listener that hideDialog removed.
		name.setVisibility(View.VISIBLE);
		pwd.setVisibility(View.VISIBLE);
		if (infos != null && infos.size() > 0) {
            shouldShowHistory(true);
            name.setText(infos.get(0).getAccountview());
            pwd.setText("******");
        } else {
			shouldShowHistory(false);
			resetEditText();
		}
        name.setOnFocusChangeListener(new NameFocusChangeListener());
		super.reShowDialog();
	}

	@Override
	public void hideDialog() {
        // The focus listener is removed first so that hiding the fields can't trigger a name
        // check.
        name.setOnFocusChangeListener(null);
		name.setVisibility(View.GONE);
		pwd.setVisibility(View.GONE);
		super.hideDialog();
	}

	/**
	 * Empties both fields and moves focus to the name, the start state for typing a new account.
	 */
	private void resetEditText() {
		clearEditText();
		focusOnName();
	}

    private void clearEditText() {
        if (name != null) {
            name.setText(null);
            name.setError(null);
        }
        if (pwd != null) {
            pwd.setText(null);
            pwd.setError(null);
        }
    }

    /**
     * @param b 是否显示历史,true显示,false不显示
     */
    private void shouldShowHistory(boolean hasHistory) {
        // The head icon is always set as the left drawable. The down arrow is added on the right
        // only when history exists, and the touch listener below uses it to open the spinner.
        int defaultHead = DHResourceUtils.getDrawable("dh_head", mCtx);
        int downArrow = 0;
        //如果有历史记录，则要小箭头
        if (hasHistory) {
            downArrow = DHResourceUtils.getDrawable("dh_downarrow", mCtx);
            name.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int DRAWABLE_RIGHT = 2;
                    Drawable dRight = name.getCompoundDrawables()[DRAWABLE_RIGHT];

                    if (dRight != null) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // A tap on the arrow is taken only while the name field is enabled and
                            // shows no error.
                            if (name.isEnabled() && name.getError() == null) {
                                Rect rBounds = dRight.getBounds();
                                int x = (int) event.getX();
                                // A tap ending near the right edge opens the history spinner
                                // instead of editing. For example, with an arrow 40 px wide and
                                // getWidth() of 600, taps with x above 480 count. The event is
                                // turned into ACTION_CANCEL and consumed, so the EditText ignores
                                // it.
                                if (x > (name.getWidth() - rBounds.width() * 3)) {
                                    event.setAction(MotionEvent.ACTION_CANCEL);
                                	spinner.performClick();
                                    return true;
                                }
                            }
                        }
                    }
                    return false;
                }
            });
        }

        // With no history, downArrow stays 0 and no right drawable is set. Any touch listener
        // installed earlier then finds dRight null and does nothing.
        name.setCompoundDrawablesWithIntrinsicBounds(defaultHead, 0, downArrow, 0);
        // Sets which views are visible and whether the name field can be edited, so the history
        // state and the editable state always switch together.
        switchHistory(hasHistory);
    }

    private void showRememberMe() {
        // In link mode remember-me stays hidden even with no history.
        if (mode == MODE_LOGIN) {
            rememberMe.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param b 是否有历史
     */
    private void switchHistory(boolean b) {
        // With history, the name field turns into a non-editable display of the chosen account and
        // the password field is hidden, since history sign-in needs no password. Without history,
        // both become editable inputs again.
        if (b) {
            pwd.setVisibility(View.GONE);
            name.setFocusable(false);
            name.setFocusableInTouchMode(false);
            name.setCursorVisible(false);
            rememberMe.setVisibility(View.GONE);
        } else {
            pwd.setVisibility(View.VISIBLE);
            name.setFocusable(true);
            name.setFocusableInTouchMode(true);
            name.setCursorVisible(true);
            showRememberMe();
        }
    }

    private void focusOnName() {
        pwd.clearFocus();
        name.requestFocus();
    }

    private void signin(EditText name, EditText pwd) {
        String accountStr = name.getText().toString().trim();
        String passwordStr = pwd.getText().toString().trim();

        // If the typed name equals a saved account and the password is still the placeholder, that
        // account's stored token is used. For example, with history "alice", name "alice" and
        // password "******" go to historySignin, while "alice" with a typed password goes through
        // normalSignin.
        if (infos != null && infos.size() > 0) {
            DHSigninInfo use = null;
            for (DHSigninInfo info : infos) {
                if (info != null && accountStr.equals(info.getAccountview())) {
                    use = info;
                    if ("******".equals(passwordStr)) {
                        historySignin(getShowActivity(), use);
                        return;
                    }
                }
            }

        }
        normalSignin(name, pwd, accountStr, passwordStr);
    }

	/**
	 * The name and password are validated first, with focus moved to the first failing field. The
	 * mode then chooses plain login or guest linking.
	 */
	private void normalSignin(EditText name, EditText pwd, String accountStr, String passwordStr) {
		if (!DHSigninCfg.checkName(mCtx, name)) {
			name.requestFocus();
			return;
		}

		if (!DHSigninCfg.checkPwd(mCtx, name, pwd)) {
			pwd.requestFocus();
			return;
		}

		if (mode == MODE_LOGIN) {
			signin(accountStr, passwordStr);
		} else {
			linkSignin(accountStr, passwordStr);
		}
	}

    private void linkSignin(String accountStr, String passwordStr) {
        final Activity host = getShowActivity();
        if (host != null) {
            final DHLoadingDialog dialog = new DHLoadingDialog(host);
            dialog.show();
            // Link results come back under request code 23. The loading dialog closes in either
            // case, and a failure shows the link error while this dialog stays open.
            DHSigninHelper.getInstance().guestLinkSignin(host, accountStr, passwordStr, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String desc) {
                    if (requestCode == 23) {
                        dialog.dismissDialog();
                        if (resultCode == 0) {
                            callbackOk(requestCode, desc);
                            dismissDialog();

                        } else {
                            DHSigninCfg.showLinkSigninFail(mCtx, desc);
                        }
                    }
                }


            });
        }
    }

    private void signin(String accountStr, String passwordStr) {
		Activity host = getShowActivity();
		if (host != null) {
			final DHLoadingDialog dialog = new DHLoadingDialog(host);
			dialog.show();

			// The remember-me choice is passed along so DHSigninHelper can decide whether to store
			// the account. Only results with request code 1 are handled.
			DHSigninHelper.getInstance().signin(getShowActivity(), accountStr, passwordStr, rememberMe.isChecked(),
					new IDHSDKCallback() {
						@Override
						public void onDHSDKResult(int requestCode, int resultCode, String desc) {
							Log.d("收到登录结果");
							if (requestCode == 1) {
								dialog.dismissDialog();
								if (resultCode == 0) {
									callbackOk(requestCode, desc);
									dismissDialog();
								} else {
									DHSigninCfg.showSigninFail(mCtx, desc);
								}
							}
						}
					});
		}
	}

    private void historySignin(Activity host, final DHSigninInfo info) {
        if (host != null) {
            final DHLoadingDialog dialog = new DHLoadingDialog(host);
            dialog.show();
            // Signs in with the uid, name, token and region saved for the account, without a
            // password.
            DHSigninHelper.getInstance().historySignin(host, info.getUid(), info.getUname(), info.getToken(), info.getRegion(), new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String desc) {
                    if (1 == requestCode) {
                        dialog.dismissDialog();
                        if (resultCode == 0) {
                            callbackOk(requestCode, desc);
                            dismissDialog();
                        } else {
                            DHSigninCfg.showSigninFail(mCtx, desc);
                        }
                    }
                }
            });
        }
    }

	/**
	 * Writes the static mode. It must be called before the view is created, because onCreateView
	 * and onViewStateRestored read it then.
	 */
	public void setMode(int mode) {
		DHSigninDialog.mode = mode;
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The view references are dropped with the view.
		name = null;
		pwd = null;
		spinner = null;
		rememberMe = null;
        // This restores the default for the next instance, since mode is static. A dialog that is
        // recreated for a configuration change keeps its mode.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            mode = MODE_LOGIN;
        }
	}


	/**
	 * Holds the history list for the spinner. getView inflates the closed-state layout without
	 * binding any item data, because the chosen account is shown in the name field instead.
	 */
	private class SigninHistoryAdapter extends ArrayAdapter<DHSigninInfo> {
        private LayoutInflater inflater;
        private int layoutRes;
        private int dropDownRes;

        public SigninHistoryAdapter(Context context, int layoutRes, List<DHSigninInfo> objects) {
            super(context, layoutRes, objects);
            this.layoutRes = layoutRes;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void setDropDownViewResource(int resource) {
            super.setDropDownViewResource(resource);
            // The drop-down layout is kept so getDropDownView can inflate it itself.
            dropDownRes = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return convertView == null ? inflater.inflate(layoutRes, parent, false) : convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(dropDownRes, parent, false);
            }
            TextView historyName = (TextView) DHUIHelper.findViewById(convertView, "dh_signin_history_name", getContext());
            final ImageButton selector = (ImageButton) DHUIHelper.findViewById(convertView, "dh_signin_history_selector", getContext());
            final View history = DHUIHelper.findViewById(convertView, "dh_signin_history_layer", getContext());
            final Button clear = (Button) DHUIHelper.findViewById(convertView, "dh_signin_history_clear", getContext());
            final Button other = (Button) DHUIHelper.findViewById(convertView, "dh_signin_other", getContext());

            // Listeners are bound again on every call because rows are recycled across positions.
            // Clearing succeeds only if the database deleteAll returns true. The fields are
            // emptied only if they show a saved account, then the list is emptied and the editable
            // layout returns.
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DHSigninDBHelper.getInstance(getContext()).deleteAll(getContext())) {
                        for (DHSigninInfo info : infos) {
                            if (info != null && !"-1".equals(info.getUid())) {
                                if (info.getAccountview().equals(name.getText().toString().trim())) {
                                    name.setText(null);
                                    pwd.setText(null);
                                    break;
                                }
                            }
                        }
                        clear();
                        hideHistory();
                    }
                }
            });

            other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches to typing a different account: the history is hidden and both
                    // fields are emptied, while the saved list itself is kept.
                    shouldShowHistory(false);
                    resetEditText();
                }
            });

            final DHSigninInfo info = getItem(position);
            if (info != null) {
                // Marker entries are told apart by uid "-1" plus their text. Each one shows only
                // its own button and hides the account row.
                if ("-1".equals(info.getUid()) && "other".equals(info.getAccountview())) {
                    history.setVisibility(View.GONE);
                    other.setVisibility(View.VISIBLE);
                    clear.setVisibility(View.GONE);
                } else if ("-1".equals(info.getUid()) && "clear".equals(info.getAccountview())) {
                    history.setVisibility(View.GONE);
                    other.setVisibility(View.GONE);
                    clear.setVisibility(View.VISIBLE);
                } else {
                    history.setVisibility(View.VISIBLE);
                    other.setVisibility(View.GONE);
                    clear.setVisibility(View.GONE);
                    historyName.setText(info.getAccountview());
                    // Picking an account fills the fields and signs in at once with its stored
                    // token.
                    historyName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("selected: " + info.toString());
                            name.setText(info.getAccountview());
                            pwd.setText("******");
                            historySignin(getShowActivity(), info);
                        }
                    });

                    selector.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("del user:" + info.toString());
                            // Deletes one saved account. The count still includes the two markers,
                            // so count 2 means no real account remains. For example, one account
                            // plus the two markers gives 3, and deleting that account leaves 2, so
                            // the name is cleared and history is hidden.
                            if (DHSigninDBHelper.getInstance(getContext()).delete(getContext(), info.getUid())) {
                                remove(info);
                                int count = getCount();
                                Log.d("left count:" + count);
                                if (count > 1) {
                                    if (spinner.getSelectedItem() instanceof DHSigninInfo) {
                                        DHSigninInfo selected = (DHSigninInfo) spinner.getSelectedItem();
                                        name.setText(selected.getAccountview());
                                        pwd.setText("******");
                                    }
                                }

                                if (count == 2) {
                                    name.setText(null);
									hideHistory();
                                }
                            }
                        }
                    });
                }
            }
            return convertView;
        }

		private void hideHistory() {
			shouldShowHistory(false);
			// The password is cleared only if it holds the placeholder, so a password the user
			// typed is kept.
			if ("******".equals(pwd.getText().toString().trim())) {
				pwd.setText(null);
			}
		}
	}

    private class NameFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Log.d("hasFocus: " + hasFocus);
            if (!hasFocus) {
                // Skipped while the password is the placeholder, since a saved account needs no
                // name check. The check is posted so it runs after the focus change finishes, and
                // a failed check puts focus back on the name.
                if (v instanceof EditText && !"******".equals(pwd.getText().toString().trim())) {
                    name.post(new Runnable() {
						@Override
						public void run() {
							if (!DHSigninCfg.checkName(mCtx, name)) {
	                            name.requestFocus();
	                        }
						}
					});
                }
            }
        }
    }
}
