/*
 * A modal dialog over an Activity that offers Google payment, plus a MOL button when openMolPay is
 * set. The constructor stores the activity and the flag. onCreate applies the language, inflates
 * the layout by resource name and wires the buttons. setPayInfo must be called before any tap,
 * because every click handler returns early while payInfo is null. A Google result goes to the
 * listener given to setIDHSDKCallback, after which the dialog closes itself.
 */
package com.dh.platform.channel.dh.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.utils.ChannelLoginFactory;

/**
 * 海外支付界面，显示MOL和GOOGLE PAY按钮(可同时存在或者二选一)
 */
public class DHOverseaPayDialog extends Dialog {
    /**
     * Used for every resource lookup by name, and passed to the Google channel as the activity it
     * pays from.
     */
    private Activity    mContext;
    private boolean		openMolPay;
    private Button      mol_pay_btn, google_pay_btn1, google_pay_btn2;
    public static boolean isMustInit = true;
    private IDHSDKCallback mCallback = null;
    private DHPlatformPayInfo payInfo;

    public DHOverseaPayDialog(Activity context, boolean openMolPay) {
        // The Holo light dialog theme is applied to this dialog's window.
        super(context, android.R.style.Theme_Holo_Light_Dialog);
        mContext = context;
        this.openMolPay = openMolPay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before setContentView, because Android refuses window features once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // This runs before inflation, so any locale it applies is already in effect when the
        // layout's strings resolve.
        DHUIHelper.setLanguage(mContext);

        setContentView(DHResourceUtils.getLayout("dialog_os_pay", mContext));

        initView();
        initSDK();
    }

    /**
     * 初始化view
     */
    private void initView() {
        mol_pay_btn = (Button) findViewById(DHResourceUtils.getId("mol_pay_btn", mContext));
        google_pay_btn1 = (Button) findViewById(DHResourceUtils.getId("google_pay_btn1", mContext));
        google_pay_btn2 = (Button) findViewById(DHResourceUtils.getId("google_pay_btn2", mContext));

        // Exactly one Google button is visible in either case: btn2 is the one shown beside MOL,
        // and btn1 is the one shown alone.
        if(openMolPay) {
            mol_pay_btn.setVisibility(View.VISIBLE);
            google_pay_btn1.setVisibility(View.GONE);
            google_pay_btn2.setVisibility(View.VISIBLE);
        } else {
            mol_pay_btn.setVisibility(View.GONE);
            google_pay_btn1.setVisibility(View.VISIBLE);
            google_pay_btn2.setVisibility(View.GONE);
        }

        // Apart from the null check, this handler starts no payment.
        mol_pay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payInfo == null) return;
            }
        });

        google_pay_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payInfo==null)
                    return;
                // The channel is looked up by name on each tap; if none is registered, the tap
                // does nothing and no callback fires.
                IDHPlatformUnion google = ChannelLoginFactory.getPlatformUnion("google");
                if(google!=null) {
                    google.pay(mContext, payInfo, new IDHSDKCallback() {
                        @Override
                        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                            // The Google result is passed on with its codes unchanged, and the
                            // dialog closes whether the payment succeeded or failed.
                            if(mCallback!=null) {
                                mCallback.onDHSDKResult(requestCode, resultCode, resultData);
                            }
                            dismiss();
                        }
                    });
                }
            }
        });

        // This behaves the same as btn1, and is the Google button shown when MOL is enabled.
        google_pay_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payInfo==null)
                    return;
                IDHPlatformUnion google = ChannelLoginFactory.getPlatformUnion("google");
                if(google!=null) {
                    google.pay(mContext, payInfo, new IDHSDKCallback() {
                        @Override
                        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                            if(mCallback!=null) {
                                mCallback.onDHSDKResult(requestCode, resultCode, resultData);
                            }
                            dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * 初始化sdk
     */
    private void initSDK() {

    }

    /**
     * UI回调
     * @param callback //当关闭UI时，结果返回
     */
    public void setIDHSDKCallback(IDHSDKCallback callback){
        this.mCallback = callback;
    }

    /**
     * Until this is set to a non-null value, both Google buttons ignore taps.
     */
    public void setPayInfo(DHPlatformPayInfo payInfo) {this.payInfo = payInfo;}
}
