/*
 * A bottom-sheet DialogFragment that lists payment channels and starts the one the user taps.
 * newInstance keeps a single live instance in a static field and returns null until onDestroy
 * clears it. Rows come from the "channels" argument and are drawn either from the DHOverseaPayInfo
 * payList, when one is set, or from local resources found by channel type code. A tap either hands
 * payment to a platform union by channel name or, for payList entries with a nonzero typeId, opens
 * DHPayWebDialog with a URL built from mPayInfo. Every outcome reaches mCallback through
 * callbackOk or callbackFail, so setCallback and setPayInfo belong before showDialog.
 */
package com.dh.platform.channel.dh.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.login.ChannelTypes;
import com.dh.platform.channel.dh.DHPayWebDialog;
import com.dh.platform.entities.DHOverseaPayInfo;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.utils.ChannelLoginFactory;

import net.tsz.afinal.FinalBitmap;

/**
 * 列出选择的支付方式的面板
 */
public class DHPayListFragment extends DialogFragment {

    /**
     * Captured in onCreateView from the inflater and reused for the later resource lookups.
     */
    private Context ctx;

    /**
     * Channel type codes as numeric strings, parsed with Integer.valueOf. The length of this array
     * sets the row count even when payList supplies the row content.
     */
    private String[] mChannels;

    private View mContainer;

    private GridView mGridView;

    private ListView mListView;

    private PayListAdapter mAdapter;

    private IDHSDKCallback mCallback;

    private DHPlatformPayInfo mPayInfo;
    private DHOverseaPayInfo mOPayInfo;

    /**
     * Single-instance guard shared by newInstance and onDestroy.
     */
    private static DHPayListFragment fragment = null;



    /**
     * create the pay list dialog, null if one already exists
     */
    public static DHPayListFragment newInstance(String[] paytype) {
        // Callers must null-check the result, since a second request made while a list is still
        // alive gets nothing.
        if(fragment != null) {
            return null;
        } else {
            fragment = new DHPayListFragment();
            Bundle bundle = new Bundle();
            bundle.putStringArray("channels", paytype);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the guard here lets the next newInstance call create a fresh list.
        fragment = null;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        DHUIHelper.setLanguage(activity);
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the pay info and callback fields across a configuration
        // change, because setters fill those fields and they are not saved arguments.
        setRetainInstance(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mChannels = bundle.getStringArray("channels");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(DHResourceUtils.getLayout("dh_pay_list_dialog",ctx = inflater.getContext()), container, false);

        mContainer = view.findViewById(DHResourceUtils.getId("dh_pay_list_container", ctx));
        // A tap on the container area reports "user cancel" and then dismisses. Dismissing does
        // not trigger onCancel, so only one failure is reported.
        mContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("onClick cancel container");
                callbackFail("user cancel");
                dismissDialog();
            }
        });
        mListView = (ListView) view.findViewById(DHResourceUtils.getId("dh_pay_list", ctx));
        mGridView = (GridView) view.findViewById(DHResourceUtils.getId("dh_pay_grid", ctx));
        View cancelBtn = view.findViewById(DHResourceUtils.getId("dh_pay_cancel_btn", ctx));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("onClick cancel button");
                callbackFail("user cancel");
                dismissDialog();
            }
        });

        // Orientation is read once, when the view is created, and decides whether the grid or the
        // list gets the adapter.
        int orientation = view.getContext().getResources().getConfiguration().orientation;
        mAdapter = new PayListAdapter();
        // Landscape shows the grid and portrait the list; any other value attaches no adapter.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            mGridView.setVisibility(View.VISIBLE);
            mGridView.setAdapter(mAdapter);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    itemClick(parent,view,position,id);

                }
            });

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    itemClick(parent,view,position,id);
                }
            });
        }
        // Allowed here because the dialog's content has not been set yet when onCreateView runs.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        // An outside tap cancels the dialog, which goes through onCancel and reports "user
        // cancel".
        getDialog().setCanceledOnTouchOutside(true);//点击外部取消
        getDialog().getWindow().getAttributes().windowAnimations = DHResourceUtils.getStyle("dh_anim_bottom", ctx);
        setCancelable(true);
        return view;
    }

    /**
     * Without a payList, position indexes mChannels and the type code goes to payUnion. With a
     * payList, position indexes payList, so its order must match the rows and it needs at least as
     * many entries as mChannels. For example, typeId 0 pays through a local union, and any other
     * typeId opens a web payment.
     */
    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        if(mOPayInfo == null || mOPayInfo.payList == null) {
            payUnion(position,null);
            return;
        }
        int typeId = mOPayInfo.payList.get(position).typeId;
        if (typeId == 0) {
            Log.d("local pay " + position);
            payUnion(position,mOPayInfo);
        } else {

            // Parameters are joined with "&", so linkUrl must already carry its "?" query start.
            // Only the user name, product name, memo and remark are Uri-encoded; the other values
            // are appended as they are. mPayInfo must be set before this point.
            String url = mOPayInfo.payList.get(position).linkUrl + "&token="
                    + CacheManager.getString("token") + "&areaId="
                    + mPayInfo.getAreaId() + "&userId="
                    + mPayInfo.getUid() + "&userName="
                    + Uri.encode(mPayInfo.getUname()) + "&roleId="
                    + mPayInfo.getRoleId() + "&proId="
                    + mPayInfo.getProId() + "&proName="
                    + Uri.encode(mPayInfo.getProName()) + "&price="
                    + mPayInfo.getPrice() + "&memo="
                    + Uri.encode(mPayInfo.getMemo()) + "&remark="
                    + Uri.encode(mPayInfo.getRemark()) + "&channel="
                    + ChannelLoginFactory.getChannelName(getActivity())
                    + "&proNum=" + mPayInfo.getProNum() + "&gameId="
                    + CacheManager.getString("dh_appId")
                    + "&region=" + mPayInfo.getRegion()
                    + "&country=vietnam"
                    + "&currency=" + mPayInfo.getCurrency()
                    + "&sign=&Ip=&platformId=1"
                    + "&sdkMemo=" + mPayInfo.getSdk_memo() + "&cpOrderId=";
            DHPayWebDialog dialog = DHPayWebDialog.newInstance(url);
            // The dialog is shown first and its callback is attached right after.
            dialog.showDialog(getActivity(),"hpay" );
            dialog.setDHSDKCallback(new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String result) {
                    Log.d("result "+requestCode+" "+resultCode+"  "+result);
                    // Success needs both resultCode 100 and "success" in the text. For example,
                    // (100, "pay success") reports ok, while (100, "closed") or any other code
                    // reports failure. The list is dismissed in every case.
                    if (resultCode==100) {
                        if (result.contains("success")) {
                            callbackOk(result);
                        }else {
                            callbackFail(result);
                        }
                    } else {
                        callbackFail(result);
                    }
                    dismissDialog();
                }
            });
        }
    }

    /**
     * The channel name comes either from payList's payName or from converting the numeric type
     * string through ChannelTypes. A non-numeric entry makes Integer.valueOf throw
     * NumberFormatException.
     */
    public void payUnion(int position, DHOverseaPayInfo oPayInfo) {
        String channel;
        if(oPayInfo != null) {
            channel = oPayInfo.payList.get(position).payName;
        }else {
            channel = mAdapter.getItem(position);
            channel = new ChannelTypes.ChannelType(Integer.valueOf(channel)).getChannel();
        }

        Log.d("pay channel " + channel);
        final IDHPlatformUnion platformUnion = ChannelLoginFactory.getPlatformUnion(channel);
        final Activity activity = getActivity();
        if (activity != null) {
            if (platformUnion != null&&mPayInfo!=null) {
                Log.d("pay channel "+channel+"  start  pay");
                platformUnion.pay(activity, mPayInfo, new IDHSDKCallback() {
                    @Override
                    public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                        // Only requestCode 2 is handled. Code 0 reports success and closes the
                        // list, while any other code shows an error toast and leaves the list open
                        // so another channel can be tried.
                        if (requestCode == 2){
                            if (resultCode == 0){
                                callbackOk(resultData);
                                dismissDialog();
                            }else {
                                DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_pay",activity));
                            }
                        }

                    }
                });
            } else {
                // A missing union or missing pay info shows the error toast and keeps the list
                // open, without calling back.
                DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_pay", activity));
            }
        } else {
            // With no attached activity there is nothing to pay from, so the list closes without
            // any callback.
            dismissDialog();
        }
    }

    @Override
    public void onResume() {
        DHUIHelper.setLanguage(getActivity());
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DHUIHelper.setLanguage(getActivity());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
		Log.v("onViewStateRestored");
        // A list restored without an activity or pay info could not complete a payment, so it is
        // closed.
        if(getActivity() == null || mPayInfo == null) {
            dismissDialog();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d("onCancelDialog");
        // This covers the back key and outside taps. The cancel button and the container report
        // their own failure before dismissing.
        callbackFail("user cancel");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("onStart");
        // The width is forced to full screen here because the dialog window exists by onStart.
        adapterSize();
    }

    /**
     * 更改dialog 大小
     *
     */
    public void adapterSize() {
        android.view.Window window = getDialog().getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    private class PayListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null channel array yields an empty list.
            return mChannels == null ? 0 : mChannels.length;
        }

        @Override
        public String getItem(int position) {
            return mChannels == null ? null : mChannels[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the holder pattern: new views are inflated and tagged with a holder, and recycled
         * views reuse their tag.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            Activity context = getActivity();
            PayListHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context,DHResourceUtils.getLayout("dh_pay_list_item",context), null);
                holder = new PayListHolder();
                holder.payItem = convertView.findViewById(DHResourceUtils.getId("dh_pay_list_item",context));
                holder.payImg = (ImageView) convertView.findViewById(DHResourceUtils.getId("dh_pay_item_img",context));
                holder.payTitle = (TextView) convertView.findViewById(DHResourceUtils.getId("dh_pay_item_title",context));
                holder.payDesc = (TextView) convertView.findViewById(DHResourceUtils.getId("dh_pay_item_desc",context));
                mAdapter =new PayListAdapter();
                convertView.setTag(holder);
            }  else {
                holder = (PayListHolder) convertView.getTag();
            }
            String type = getItem(position);
            if (!DHTextUtils.isEmpty(type)) {
                DHUIHelper.setLanguage(context);
                if(mOPayInfo != null && mOPayInfo.payList  != null) {
                    // payList is indexed by the same position, while the row count comes from
                    // mChannels.
                    FinalBitmap.create(context).display(holder.payImg,mOPayInfo.payList.get(position).icon);
                    holder.payTitle.setText(""+mOPayInfo.payList.get(position).payName);
                    // A "upay" row with a positive dhPoint shows the balance in bold; every other
                    // row shows its remark. The typeface is reset in both branches so that a
                    // recycled view does not keep a previous bold style.
                    if("upay".equals(mOPayInfo.payList.get(position).payName) && mOPayInfo.dhPoint > 0) {
                        holder.payDesc.setText("Balance:"+mOPayInfo.dhPoint+"");
                        holder.payDesc.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        holder.payDesc.setText(""+mOPayInfo.payList.get(position).remark);
                        holder.payDesc.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                } else {
                    // Resource names are built from the channel name. For a channel "x", this
                    // looks up the drawable "dh_pay_x_icon" and the strings "dh_pay_x" and
                    // "dh_pay_x_desc".
                    String channel = new ChannelTypes.ChannelType(Integer.valueOf(type)).getChannel();
                    int resId = DHResourceUtils.getDrawable("dh_pay_" +channel+"_icon", context);
                    holder.payImg.setImageResource(resId);
                    holder.payTitle.setText(DHResourceUtils.getString("dh_pay_" +channel, context));
                    holder.payDesc.setText(DHResourceUtils.getString("dh_pay_" +channel+"_desc", context));
                }
            }
            return convertView;
        }

        class PayListHolder {
            View payItem;
            ImageView payImg;
            TextView payTitle;
            TextView payDesc;
        }
    }


    /**
     * showDialog the remotepay list dialog
     * activity.getFragmentManager() activity is not FragmentActivity
     */
    public void showDialog(Activity activity) {
        // Uses the platform fragment manager, so a plain Activity is enough.
        show(activity.getFragmentManager(), "dh_pay_list_fragment");
    }

    /**
     * dismiss the pay list dialog
     */
    public void dismissDialog() {
        // Allowing state loss lets asynchronous pay callbacks close the list even after the
        // activity has saved its state, where a plain dismiss would throw IllegalStateException.
        dismissAllowingStateLoss();
    }

    /**
     * !必须在showDialog前调用,用于在UI出现手动取消时回调
     * @param callback //当关闭UI时，结果返回
     */
    public void setCallback(IDHSDKCallback callback) {
        mCallback = callback;
    }

    /**
     * !必须在showDialog前调用
     * @param payinfo  pay info
     */
    public void setPayInfo(DHPlatformPayInfo payinfo) {
        mPayInfo = payinfo;
    }
    public void setOPayInfo(DHOverseaPayInfo oPayInfo) {
        mOPayInfo = oPayInfo;
    }
    /**
     * Reports request code 2 with result code 0; callbackFail uses 1 for the same request.
     */
    public void callbackOk(String result) {
        Log.d("callbackOk: " + result);
        if (mCallback != null) {
            mCallback.onDHSDKResult(2, 0, result);
        }
    }

    public void callbackFail(String result) {
        Log.d("callbackFail: " + result);
        if (mCallback != null) {
            mCallback.onDHSDKResult(2, 1, result);
        }
    }

}
