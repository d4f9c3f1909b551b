/*
 * Holds one purchase request with fourteen private fields, read only through getters and filled
 * from the game's JSON by IDHPlatformUnion.pay. price and proNum come as strings; roleLevel is the
 * only number and stays 0 if nothing fills it.
 */
package com.dh.platform.entities;

/**
 * The game's pay request, read from its JSON (keys as the field names).
 */
public class DHPlatformPayInfo {
    private String proId;
    private String proName;
    private String proNum;
    private String price;
    private String currency;
    private String memo;
    private String remark;
    private String areaId;
    private String uid;
    private String uname;
    private String roleId;
    private int roleLevel;
    private String region;
    private String sdk_memo;

    public String getProId() {
        return proId;
    }

    public String getProName() {
        return proName;
    }

    public String getProNum() {
        return proNum;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getMemo() {
        return memo;
    }

    public String getRemark() {
        return remark;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getRoleId() {
        return roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getRegion() {
        return region;
    }

    public String getSdk_memo() {
        return sdk_memo;
    }
}
