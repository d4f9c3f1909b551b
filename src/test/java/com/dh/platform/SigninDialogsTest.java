/*
 * Exercises the sign-in chooser and the registration dialogs. It covers Facebook sign-in, the
 * guest button of each UI type, and accounts for which the account server asks for an activation
 * code. Tests steer the server through requireActivation. The @After method resets it with code 0
 * and no code, so the setting does not carry into other tests.
 */
package com.dh.platform;

import android.view.View;
import android.widget.EditText;

import com.cocos.game.AppHost;
import com.cocos.game.AppTestBase;
import com.dh.framework.DHFramework;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.DHAccountServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SigninDialogsTest extends AppTestBase {

    @After
    public void noActivation() {
        DHAccountServer.start().requireActivation(0, null);
    }

    @Test
    public void facebookInTheChooserSignsInItsAccountCheckedByTheServer() throws Exception {
        // Logging out first makes the login call show the chooser instead of reusing a saved
        // sign-in.
        send("logout", "x");
        send("login", "x");
        AppHost.pick(activity, "dh_signin_list", "facebook");
        assertTrue(event("onLoginCall").getBoolean("result"));
        JSONObject login = new JSONObject(event("onLoginCall").getString("data"));
        assertEquals("facebook", login.getString("channelType"));
        assertEquals("LoginType_Oauth", login.getString("logintype"));
    }

    @Test
    public void theChooserOfEachUiTypeSignsInAGuest() throws Exception {
        // Each pair is a dh_ui_type value and the id of that UI's guest button.
        String[][] views = {{"0", "dh_quick_start"}, {"2", "dhui2_signin_guest"}};
        for (String[] type : views) {
            send("logout", "x");
            DHFramework.getInstance().getConf(activity).DATA.putInt("dh_ui_type", Integer.parseInt(type[0]));
            // Cleared each round so one round's callback cannot satisfy the next round's check.
            events.clear();
            send("login", "x");
            AppHost.find(activity, type[1]).performClick();
            AppHost.settle();
            assertTrue(type[0], event("onLoginCall").getBoolean("result"));
        }
        send("logout", "x");
        // Type 1 is only checked to open its grid view, not to sign in.
        DHFramework.getInstance().getConf(activity).DATA.putInt("dh_ui_type", 1);
        send("login", "x");
        assertNotNull(AppHost.find(activity, "dhui_grid_view"));
    }

    @Test
    public void anAccountThatNeedsActivationSignsInOnlyWithTheRightCode() throws Exception {
        // The server now asks for code A-1, so login stops at the registration dialog.
        DHAccountServer.start().requireActivation(11004, "A-1");
        send("login", "x");
        EditText code = (EditText) AppHost.find(activity, "dh_registration_edt");
        code.setText("wrong");
        AppHost.find(activity, "dh_registration_btn").performClick();
        AppHost.settle();
        assertEquals("Wrong activation code", ShadowToast.getTextOfLatestToast());
        // A wrong code gives only a toast; the dialog stays, so the right code can be entered
        // next.
        assertNull(event("onLoginCall"));
        code.setText("A-1");
        AppHost.find(activity, "dh_registration_btn").performClick();
        AppHost.settle();
        assertTrue(event("onLoginCall").getBoolean("result"));
    }

    @Test
    public void aGuestTheServerAnswersWith20GetsTheRegistrationDialog() throws Exception {
        // The server answers the guest login with 20, which brings up the same registration
        // dialog, here with code B-2.
        DHAccountServer.start().requireActivation(20, "B-2");
        send("login", "x");
        View dialogButton = AppHost.find(activity, "dh_switch_btn");
        assertEquals(View.VISIBLE, dialogButton.getVisibility());
        ((EditText) AppHost.find(activity, "dh_registration_edt")).setText("B-2");
        AppHost.find(activity, "dh_registration_btn").performClick();
        AppHost.settle();
        assertTrue(event("onLoginCall").getBoolean("result"));
    }
}
