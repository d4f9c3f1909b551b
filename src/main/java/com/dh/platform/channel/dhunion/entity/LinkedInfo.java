/*
 * Holds one account linked to a sign-in channel and turns it into display text naming the channel,
 * with the nickname or account in parentheses. The array form joins the hints of the non-null
 * entries with single spaces.
 */
package com.dh.platform.channel.dhunion.entity;

import android.content.Context;
import android.text.TextUtils;

import com.dh.framework.utils.DHResourceUtils;

public class LinkedInfo {

	public String channel = "";
	public String nickname = "";
	public String account = "";
	public String accountid = "";

	/**
	 * The nickname stays "" unless it is assigned later, so getHint falls back to the account.
	 */
	public LinkedInfo(String channel, String accountid, String account) {
		super();
		this.channel = channel;
		this.accountid = accountid;
		this.account = account;
	}

	@Override
	public String toString() {
		return "LinkedInfo [channel=" + channel + ", accountid=" + accountid
				+ ", account=" + account + "]";
	}

	/**
	 * Name is the nickname, else the account, e.g. channel "taptap" with account "bob" gives
	 * "TapTap (bob)". Other channels prefix the string resource "dh_signin_<channel>". If the
	 * lookup throws, or the switch throws on a null channel, the raw channel text is used instead.
	 */
	public static String getHint(Context ctx, LinkedInfo info) {
		String hint = "";
		String channel = info.channel;
		String nickname = info.nickname;
		if (TextUtils.isEmpty(nickname)) {
			nickname = info.account;
		}
		if (TextUtils.isEmpty(nickname)) {
			hint = "";
		} else {
			hint = " (" + nickname + ")";
		}
		try {
			switch (channel) {
				case "taptap":
				case "1599":
					hint = "TapTap" + hint;
					break;
				default:
					hint = DHResourceUtils.getString("dh_signin_" + channel, ctx) + hint;
			}

		} catch (Throwable e) {
			hint = channel + hint;
		}
		return hint;
	}

	public static String getHint(Context ctx, LinkedInfo[] infos) {
		String hint = "";
		for (LinkedInfo info:infos) {
			if (info == null) {
				continue;
			}
			// A separator goes only between entries, e.g. two hints give "A (x) B (y)".
			if (hint.length() > 0) {
				hint += " ";
			}
			hint += getHint(ctx, info);
		}
		return hint;
	}


}
