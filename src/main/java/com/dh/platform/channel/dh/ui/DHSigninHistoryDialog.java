/*
 * Shows a "logging in as" message for the account type passed as historytype, with a waiting
 * animation and a two-second countdown. When the countdown ends it logs in again through that
 * type's channel and reports the result. The change button cancels the countdown and reports a
 * "change account" failure so the caller can offer another account. The countdown and animation
 * start when the view state is restored. isStart keeps the timer from starting or cancelling
 * twice, and onDestroyView stops both.
 */
package com.dh.platform.channel.dh.ui;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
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
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.login.ChannelTypes;
import com.dh.platform.channel.esoul.db.DHSigninDBHelper;
import com.dh.platform.channel.esoul.entities.DHSigninInfo;
import com.dh.platform.utils.ChannelLoginFactory;
import com.dh.platform.widget.DHPlatformBaseDialog;

import java.util.List;

public class DHSigninHistoryDialog extends DHPlatformBaseDialog {

    private CountDownTimer timer;
    /**
     * True only between timer.start and timer.cancel. It guards startCountDown and cancelCountDown
     * against repeated calls.
     */
    private boolean isStart = false;
    private AnimationDrawable waitingAnim;
    /**
     * Login type code; -2 is the fallback when the argument is missing and matches no case in
     * setName.
     */
    private int historytype = -2;
    
    public static DHSigninHistoryDialog newInstance(int historytype) {
        DHSigninHistoryDialog signinDialog = new DHSigninHistoryDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("historytype", historytype);
        signinDialog.setArguments(bundle);
        return signinDialog;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            historytype = bundle.getInt("historytype", -2);
        }
        View root = super.onCreateView(inflater,container,false,"dh_signin_history_dialog");

        ImageView waiting = (ImageView) DHUIHelper.findViewById(root,"dh_signin_waiting",mCtx);
        waiting.setBackgroundResource(DHResourceUtils.getDrawable("dh_waiting", mCtx));
        waitingAnim = (AnimationDrawable) waiting.getBackground();
        
        TextView name = (TextView) DHUIHelper.findViewById(root,"dh_signin_name",mCtx);
        setName(name);
        final Button change = (Button) DHUIHelper.findViewById(root,"dh_signin_change",mCtx);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCountDown();
                changeAccount();
            }
        });

        // Runs once for 2000 ms with a tick each second. Only onFinish does anything beyond
        // logging.
        timer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.v("onTick:  "+(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // The change button is disabled once login begins, so the player can no longer
                // switch accounts mid-login.
                change.setEnabled(false);
                Log.v("onFinish");
                historySignin();
            }
        };
        return root;
    }

    private void setName(TextView name){
        Activity activity = getActivity();
        String loginName = "";
        // Types 1, 2 and 5 show a fixed provider name. Type 6 shows the account view of the first
        // stored sign-in record. Any other type leaves the name empty.
        switch (historytype){
            case 1:
                loginName = "Google";
                break;
            case 2:
                loginName = "Facebook";
                break;
            case 5:
                loginName = "Naver";
                break;
            case 6:
                if(activity != null) {
                    DHSigninDBHelper dbHelper = DHSigninDBHelper.getInstance(activity);
                    List<DHSigninInfo> infos = dbHelper.find(activity);
                    if (infos != null && infos.size() > 0) {
                        DHSigninInfo info = infos.get(0);
                        loginName = info.getAccountview();
                    }
                }
                break;
        }
        // Long names are cut to the first 11 characters plus "...". For example, a 15-character
        // name becomes 11 characters followed by "...".
        if(loginName.length() > 10){
            loginName = loginName.substring(0,11)+ "...";
        }
        int resId = DHResourceUtils.getStringId("dh_sigin_history_logining", getActivity());
        // The name is placed into a formatted string resource, and the result is rendered as HTML.
        name.setText(Html.fromHtml(getString(resId, loginName)));
    }

    private void changeAccount() {
        // The dialog is dismissed before the failure is reported, using request code 1 with the
        // message "change account".
        dismissDialog();
        callbackFail(1,"change account");
    }

    private synchronized void historySignin() {
        Activity activity = getActivity();
        // Without an activity nothing is started and nothing is reported.
        if(activity != null) {
            IDHPlatformUnion login = getLoginUnion(historytype);
            if(login != null){
                login.login(activity, new IDHSDKCallback() {
                    @Override
                    public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                        // Only request code 1 is handled. The dialog is dismissed first, then the
                        // result is passed on as success for code 0 and as failure otherwise.
                        if (1 == requestCode) {
                            dismissDialog();
                            if(resultCode == 0){
                                callbackOk(requestCode, resultData);
                            }else{
                                callbackFail(requestCode, resultData);
                            }
                        }
                    }
                });
            }else{
                dismissDialog();
                // The failure message includes the unmatched type number, for example "no login
                // type:-2".
                callbackFail(1,"no login type:"+historytype);
            }
        }
    }

    private IDHPlatformUnion getLoginUnion(int loginType){
        // The numeric type is converted to a channel key, and the factory builds the union for
        // that key; a null union goes to the failure branch in historySignin.
        ChannelTypes.LoginTypeChannel loginTypeChannel = new ChannelTypes.LoginTypeChannel(loginType);
        String channel = loginTypeChannel.getChannel();
        return ChannelLoginFactory.createUnion(channel);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(getActivity() != null){
            // The countdown starts only while attached to an activity, because historySignin needs
            // one when the timer finishes.
            startCountDown();
        }
    }

    private synchronized void startCountDown(){
        if(timer != null && !isStart){
            timer.start();
            isStart = true;
        }
        if(waitingAnim != null && !waitingAnim.isRunning()){
            waitingAnim.start();
        }
    }

    private synchronized void cancelCountDown(){
        if(timer != null && isStart){
            timer.cancel();
            isStart = false;
        }
        if(waitingAnim != null && waitingAnim.isRunning()){
            waitingAnim.stop();
        }
    }

    @Override
    public void onDestroyView() {
        cancelCountDown();
        super.onDestroyView();
        // The fields are cleared after cancelling, so any later start or cancel call on this
        // instance does nothing.
        timer = null;
        waitingAnim = null;
    }
}
