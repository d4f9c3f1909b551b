/*
 * A retained, title-less dialog fragment starts a Facebook login as soon as its activity is
 * created and reports the outcome to a registered listener. onActivityCreated builds a
 * CallbackManager, registers success, cancel and error handlers on the shared LoginManager, logs
 * out the current session and launches a read-permission login. The login screen's result comes
 * back through onActivityResult, which forwards it to the CallbackManager so one of the handlers
 * fires. Each handler notifies the listener, if one is set, and then dismisses the dialog.
 */
package com.dh.share.channel.facebook.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

public class FBLoginFragment extends DialogFragment {
	private CallbackManager callbackManager;
	private LoginManager loginManager;
	private FBLoginListener listener;

	public interface FBLoginListener {
		void onLoginSuccess(LoginResult loginResult);
		void onLoginFail(String errorMessage);
	}
	
	/**
	 * The listener may stay null; every handler checks for that and then only logs the outcome.
	 */
	public void setFBLoginCallback(FBLoginListener callback) {
		listener = callback;
	}

	public static FBLoginFragment newInstance() {
		return new FBLoginFragment();
	}
	
	public FBLoginFragment() {
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The language is applied before the base attach runs, and again in onResume and
		// onConfigurationChanged.
		DHUIHelper.setLanguage(activity);
		super.onAttach(activity);
		Log.v("onAttach");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps callbackManager across activity re-creation, which the null
		// guard in onActivityCreated relies on to avoid a second login.
		this.setRetainInstance(true);
		this.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Dialog);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A retained instance whose activity is re-created keeps the login already under way.
		if (callbackManager != null) {
			return;
		}
		callbackManager = CallbackManager.Factory.create();
		loginManager = LoginManager.getInstance();

		loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				Log.d("Login Success: " + loginResult.getAccessToken());
				if (listener != null) {
					listener.onLoginSuccess(loginResult);
				}
				dismissDialog();
			}

			@Override
			public void onCancel() {
				Log.d("Login Cancel");
				if (listener != null) {
					listener.onLoginFail("Login Cancel");
				}
				dismissDialog();
			}

			@Override
			public void onError(FacebookException error) {
				Log.d("Login Error: " + (error != null ? error.toString() : "facebook login error"));
				if (listener != null) {
					listener.onLoginFail("Login Error: " + (error != null ? error.toString() : "facebook login error"));
				}
				dismissDialog();
			}
		});
		
		// Logging out first clears the current access token, so the login always starts over
		// instead of reusing a session.
		loginManager.logOut();
		// The empty list asks for no read permissions beyond what the login grants by default.
		loginManager.logInWithReadPermissions(this, Collections.<String> emptyList());
	}

	@Override
	public void onResume() {
		super.onResume();
		DHUIHelper.setLanguage(getActivity());
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DHUIHelper.setLanguage(getActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result is what triggers the registered handlers; callbackManager is set
		// in onActivityCreated, before the login result can arrive.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void showDialog(FragmentManager fragMgr, String tag) {
		show(fragMgr, tag);
	}
	
	public void dismissDialog() {
		// Allowing state loss lets the handlers dismiss without throwing if the result arrives
		// after the activity saved its state.
		dismissAllowingStateLoss();
	}
}
