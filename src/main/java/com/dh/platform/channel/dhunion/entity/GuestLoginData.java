package com.dh.platform.channel.dhunion.entity;

/** The server's answer to a guest (quick) sign-in. */
public class GuestLoginData {
    public int result;
    public String resultInfo;
    public LoginData data;
    public LinkedInfo[] bindChannel;
    public boolean canBind;
}
