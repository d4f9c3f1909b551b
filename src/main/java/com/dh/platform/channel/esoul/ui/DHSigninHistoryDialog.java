/*
 * Shows a confirmation dialog for a stored sign-in record and signs in with it automatically after
 * a two-second countdown. The record arrives as a serialized DHSigninInfo in the fragment
 * arguments, and its account text is shown beside a waiting animation. onViewStateRestored starts
 * the countdown and animation; the change button and onDestroyView cancel them, and isStart keeps
 * start and cancel paired. When the countdown ends, DHSigninHelper.historySignin runs; a result
 * with request code 1 dismisses the dialog and is passed on to mCallback, while a missing record
 * reports (1, 1, "no histroy signin info") instead.
 */
package com.dh.platform.channel.esoul.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.dh.DHSigninCfg;
import com.dh.platform.channel.esoul.DHSigninHelper;
import com.dh.platform.channel.esoul.entities.DHSigninInfo;
import com.dh.platform.widget.DHPlatformBaseDialog;

/**
 * @category 历史登陆确认页
 */
public class DHSigninHistoryDialog extends DHPlatformBaseDialog {
	private boolean isStart = false;
	private DHSigninInfo info;
	private CountDownTimer timer;
	private AnimationDrawable waitingAnim;

	public DHSigninHistoryDialog() {

	}

	/**
	 * The record travels in the argument bundle under "signinfo", which is the key onCreate reads
	 * back, so it survives fragment re-creation.
	 */
	public static  DHSigninHistoryDialog newInstance(DHSigninInfo info) {
		DHSigninHistoryDialog dialog = new DHSigninHistoryDialog();
		Bundle args = new Bundle();
		args.putSerializable("signinfo", info);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			info = (DHSigninInfo) args.getSerializable("signinfo");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, false, "dh_signin_history_dialog");
		// waiting animate
		ImageView waitingImv = (ImageView) DHUIHelper.findViewById(view, "dh_signin_waiting", mCtx);
		waitingImv.setBackgroundResource(DHResourceUtils.getDrawable("dh_waiting", mCtx));
		// getBackground returns the drawable set on the line before; the cast holds only if the
		// "dh_waiting" resource is an animation list.
		waitingAnim = (AnimationDrawable) waitingImv.getBackground();

		// 帐号显示名字
		TextView name = (TextView)DHUIHelper.findViewById(view, "dh_signin_name", mCtx);
		name.setText(info == null ? "" : info.getAccountview());

		Button change = (Button)DHUIHelper.findViewById(view, "dh_signin_change", mCtx);
		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelCountDown();
				cancelDialog();
			}
		});

		// Fires once after 2000 ms with ticks every 1000 ms; the tick log truncates, so 1500 ms
		// left logs 1.
		timer = new CountDownTimer(2000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				Log.v("onTick:  " + millisUntilFinished / 1000);
			}

			@Override
			public void onFinish() {
				// Disabling change once the countdown ends keeps the user from cancelling a
				// sign-in that has already started.
				change.setEnabled(false);
				Log.v("onFinish");
				historySignin();
			}
		};
		if (info == null) {
			noHistoryException();
		}
		return view;
	}

	/**
	 * 不存在历史登陆记录
	 */
	private void noHistoryException() {
		dismissDialog();
		if (mCallback != null) {
			mCallback.onDHSDKResult(1, 1, "no histroy signin info");
		}
	}

	/**
	 * 历史登陆
	 */
	private synchronized void historySignin() {
		if (info != null) {
			if (getShowActivity() != null) {
				DHSigninHelper.getInstance().historySignin(getShowActivity(),
						info.getUid(), info.getUname(), info.getToken(), info.getRegion(), new IDHSDKCallback() {
					@Override
					public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
						// Only request code 1 is handled; any other code leaves the dialog open,
						// and for code 1 a failure message is shown first when resultCode is 1.
						if (1 == requestCode) {
							if (resultCode == 1) {
								DHSigninCfg.showSigninFail(getShowActivity(), resultData);
							}
							dismissDialog();
							if (mCallback != null) {
								mCallback.onDHSDKResult(requestCode, resultCode, resultData);
							}
						}
					}
				});
			}
		}else {
			noHistoryException();
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// The countdown starts only when an activity is available; otherwise the automatic sign-in
		// never fires.
		if (getShowActivity() != null) {
			startCountDown();
		}
	}

	private synchronized void startCountDown() {
		// isStart stops a second state restore from restarting a timer that is already running.
		if (timer != null && !isStart) {
			timer.start();
			isStart = true;
		}
		if (waitingAnim != null && !waitingAnim.isRunning()) {
			waitingAnim.start();
		}
	}

	private synchronized void cancelCountDown() {
		if (timer != null && isStart) {
			timer.cancel();
			isStart = false;
		}
		if (waitingAnim != null && waitingAnim.isRunning()) {
			waitingAnim.stop();
		}
	}

	@Override
	public void onDestroyView() {
		// Cancelling must come before the fields are nulled, since cancelCountDown skips null
		// fields and would leave a running timer behind.
		cancelCountDown();
		super.onDestroyView();
		timer = null;
		waitingAnim = null;
	}
}
