/*
 * Collects the fields of one pay or login outcome through setters; it has no getters, so its
 * values are read through its JSON form.
 */
package com.dh.platform.entities;

/** A pay or login outcome as the game gets it (JSON keys as the field names). */
public class SDKCallbackBean {
    private String errMsg;
    private String errCode;
    private String channelType;
    private String isCancel;
    private String result;
    private String cpMemo;
    private String sdkClientOrder;
    private String sdkServerOrder;
    private String oriPayInfo;

    /**
     * Each setter stores its value as given, with no check, so codes and flags such as errCode and
     * isCancel stay text.
     */
    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setIsCancel(String isCancel) {
        this.isCancel = isCancel;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setCpMemo(String cpMemo) {
        this.cpMemo = cpMemo;
    }

    public void setSdkClientOrder(String sdkClientOrder) {
        this.sdkClientOrder = sdkClientOrder;
    }

    public void setSdkServerOrder(String sdkServerOrder) {
        this.sdkServerOrder = sdkServerOrder;
    }

    public void setOriPayInfo(String oriPayInfo) {
        this.oriPayInfo = oriPayInfo;
    }
}
