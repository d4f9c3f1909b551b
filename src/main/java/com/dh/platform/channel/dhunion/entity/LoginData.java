package com.dh.platform.channel.dhunion.entity;

/** The account of a guest sign-in; userinfo is JSON text. */
public class LoginData {
    public long id;
    public String accountid;
    public String token;
    public long timestamp;
    public String sign;
    public String account;
    public String accountview;
    public String mobileinfo;
    public String region;
    public String userinfo;
}
