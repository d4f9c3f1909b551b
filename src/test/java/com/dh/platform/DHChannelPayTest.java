/*
 * Tests the dh channel: a guest sign-in from the login dialog, paying as that guest, pay types set
 * through dh_payType, the exit dialog, and signing the guest in again after a restart. Results are
 * read from the onLoginCall, onPayCall and onExitCall events. Orders are read from OrderDbUtils by
 * the sdkServerOrder that each pay reply carries. A change to dh_payType needs restart before the
 * app sees it.
 */
package com.dh.platform;

import android.os.Bundle;
import android.os.Looper;

import com.cocos.game.AppHost;
import com.cocos.game.AppTestBase;
import com.dh.framework.DHFramework;
import com.dh.platform.utils.OrderDbUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DHChannelPayTest extends AppTestBase {

    @Override
    protected void configure(Bundle settings) {
        settings.putString("dh_channelName", "dh");
    }

    @Test
    public void aVisitorsPayIsOrderedForItsAccount() throws Exception {
        send("login", "x");
        AppHost.find(activity, "dh_signin_guest").performClick();
        AppHost.settle();
        // The guest id from the login reply is the user the order must be stored for.
        String guest = new JSONObject(event("onLoginCall").getString("data")).getString("guestid");
        send("pay", "{\"proId\":\"sku_b\",\"price\":\"4.99\"}");
        JSONObject pay = new JSONObject(event("onPayCall").getString("data"));
        assertEquals("The user cancelled the purchase", pay.getString("errMsg"));
        assertEquals(guest, OrderDbUtils.getInstance(activity).queryByPayload(pay.getString("sdkServerOrder")).getUserid());
    }

    @Test
    public void aPayTypeNamedByItsChannelPaysAndSeveralWithNoPayListFail() throws Exception {
        // A single pay type named by its channel, google, pays directly and ends cancelled because
        // no purchase is approved.
        DHFramework.getInstance().getConf(activity).DATA.putString("dh_payType", "google");
        restart();
        send("pay", "{\"proId\":\"sku_b\",\"price\":\"4.99\"}");
        assertEquals("The user cancelled the purchase", new JSONObject(event("onPayCall").getString("data")).getString("errMsg"));
        // Two types, with spaces around the bar, are expected to need a pay list, and pay fails
        // with this message instead of opening one.
        DHFramework.getInstance().getConf(activity).DATA.putString("dh_payType", "1 | 2");
        restart();
        send("pay", "{\"proId\":\"sku_b\",\"price\":\"4.99\"}");
        assertEquals("pay list needs plugin 1.14", event("onPayCall").getString("data"));
    }

    @Test
    public void answeringNoToTheExitDialogKeepsTheLogin() throws Exception {
        // With the exit dialog turned on, exit asks first, and the button with id no answers it.
        DHFramework.getInstance().getConf(activity).DATA.putBoolean("dh_use_exit_dialog", true);
        send("login", "x");
        AppHost.find(activity, "dh_signin_guest").performClick();
        AppHost.settle();
        send("exit", "x");
        AppHost.find(activity, "no").performClick();
        AppHost.settle();
        // Answering no gives a false exit result, and the SDK config still reports a login.
        assertFalse(event("onExitCall").getBoolean("result"));
        assertTrue(DHPlatform.getInstance().getSDKCfg().isLogin());
    }

    @Test
    public void aGuestIsSignedInAgainFromTheHistoryAfterARestart() throws Exception {
        send("login", "x");
        AppHost.find(activity, "dh_signin_guest").performClick();
        AppHost.settle();
        String guest = new JSONObject(event("onLoginCall").getString("data")).getString("guestid");
        // Clearing events keeps the first login's reply out of what is read after the restart.
        events.clear();
        restart();
        send("login", "x");
        // Advancing the main looper by 5 seconds lets the sign-in from history run without a
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppHost.settle();
        // The guest id from the first session is expected back as the accountid.
        assertEquals(guest, new JSONObject(event("onLoginCall").getString("data")).getString("accountid"));
    }
}
