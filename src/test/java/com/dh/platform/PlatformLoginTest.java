/*
 * Drives the platform's login, logout and exit calls through the test base's send, then reads the
 * callbacks recorded for them. Restarting between sends checks what survives a fresh start. A
 * stored guest login is reused as it is. A stored token the server does not know is renewed for
 * the same account. After a logout, the chooser appears instead of an automatic sign-in.
 */
package com.dh.platform;

import android.content.DialogInterface;
import android.app.AlertDialog;

import com.cocos.game.AppHost;
import com.cocos.game.AppTestBase;
import com.dh.framework.DHFramework;
import com.dh.platform.utils.ChannelLoginFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlatformLoginTest extends AppTestBase {

    /**
     * Each event's data field is itself a JSON string, so it is parsed a second time here; the
     * test fails when no onLoginCall was recorded.
     */
    private JSONObject login() throws Exception {
        JSONObject call = event("onLoginCall");
        assertNotNull(call);
        return new JSONObject(call.getString("data"));
    }

    @Test
    public void guestLoginSignsInAndTheNextStartSignsInTheSameAccount() throws Exception {
        send("login", "x");
        assertTrue(event("onLoginCall").getBoolean("result"));
        JSONObject first = login();
        assertEquals("guest", first.getString("channelType"));
        assertEquals("LoginType_Quick_Visitor", first.getString("logintype"));
        // Cleared so that the checks after the restart read only the second login.
        events.clear();
        restart();
        send("login", "x");
        assertTrue(event("onLoginCall").getBoolean("result"));
        assertEquals(first.getString("accountid"), login().getString("accountid"));
        assertEquals(first.getString("token"), login().getString("token"));
    }

    @Test
    public void aStoredTokenTheServerDoesNotKnowSignsInAgainThroughItsChannel() throws Exception {
        send("login", "x");
        JSONObject stored = login();
        // Overwrites the saved login result with an unknown token, so the next start must recover
        // on its own.
        ChannelLoginFactory.saveLoginResult(activity, stored.put("token", "forged").toString());
        events.clear();
        restart();
        send("login", "x");
        assertTrue(event("onLoginCall").getBoolean("result"));
        assertEquals(stored.getString("accountid"), login().getString("accountid"));
        assertNotEquals("forged", login().getString("token"));
    }

    @Test
    public void afterLogoutTheNextLoginShowsTheChooserEvenAfterARestart() throws Exception {
        send("login", "x");
        send("logout", "x");
        assertTrue(event("onLoginoutCall").getBoolean("result"));
        events.clear();
        restart();
        send("login", "x");
        // No login callback yet: the chooser waits for the quick start button.
        assertNull(event("onLoginCall"));
        AppHost.find(activity, "dh_quick_start").performClick();
        AppHost.settle();
        assertTrue(event("onLoginCall").getBoolean("result"));
        assertEquals("guest", login().getString("channelType"));
    }

    @Test
    public void exitAsksFirstWhenItsDialogIsOnAndNoKeepsTheGame() throws Exception {
        DHFramework.getInstance().getConf(activity).DATA.putBoolean("dh_use_exit_dialog", true);
        send("exit", "x");
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The negative button declines, so onExitCall reports false and the activity keeps
        // running.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        assertFalse(event("onExitCall").getBoolean("result"));
        assertFalse(activity.isFinishing());
    }
}
