/*
 * One remembered account as a row of the afinal database library, whose @Id makes uid the key.
 * Each field has a getter and a setter except time, which can only be set and appears only in
 * toString.
 */
package com.dh.platform.channel.esoul.entities;

import net.tsz.afinal.annotation.sqlite.Id;

import java.io.Serializable;

/** A saved account of the sign-in dialog: table DHSigninInfo, keyed by uid, newest by time. */
public class DHSigninInfo implements Serializable {

    /**
     * Rows are told apart by uid alone, so two accounts with the same uid count as one row.
     */
    @Id
    private String uid;
    private String uname;
    private String token;
    private String accountview;
    private String region;
    private long time;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccountview() {
        return accountview;
    }

    public void setAccountview(String accountview) {
        this.accountview = accountview;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // token is left out, so logging an entry never prints it.
        return "DHSigninInfo{uid=" + uid + ", uname=" + uname + ", accountview=" + accountview + ", region=" + region
                + ", time=" + time + "}";
    }
}
