/*
 * Carries one order between the pay flow, the order store and the server. OrderDbUtils saves an
 * order under its dhorder and rebuilds it from JSON made by DHJsonUtils, the same serializer
 * toString uses, so a logged order shows what that serializer writes. Some fields have only a
 * setter here (pronum, gameid, channel) and others only a getter (sdkClientOrder, oriPayInfo,
 * orderInfo).
 */
package com.dh.platform.entities;

import com.dh.framework.utils.DHJsonUtils;

/**
 * One order as the server makes and verifies it: the DH order id (dhorder), the product and the
 * user, the price in cents and the store's proof (sdkmemo).
 */
public class DHTransData {
    /**
     * The key OrderDbUtils saves this order under; a second save with the same value replaces the
     * first.
     */
    public String dhorder;
    public boolean isSDKOrder;
    public int region;
    public String currency;
    private String proid;
    private String userid;
    /**
     * Kept as text, not a number; nothing here parses or checks it.
     */
    private String price;
    private String pronum;
    private String gameid;
    private String sdkmemo;
    private String memo;
    private String channel;
    private String sdkClientOrder;
    private String oriPayInfo;
    private DHPlatformOrderResult orderInfo;

    public String getProid() {
        return proid;
    }

    public void setProid(String proid) {
        this.proid = proid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPronum(String pronum) {
        this.pronum = pronum;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getSdkmemo() {
        return sdkmemo;
    }

    public void setSdkmemo(String sdkmemo) {
        this.sdkmemo = sdkmemo;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSdkClientOrder() {
        return sdkClientOrder;
    }

    public String getOriPayInfo() {
        return oriPayInfo;
    }

    public DHPlatformOrderResult getOrderInfo() {
        return orderInfo;
    }

    @Override
    public String toString() {
        return DHJsonUtils.toJson(this);
    }
}
