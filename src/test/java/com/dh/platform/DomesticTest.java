/*
 * With dh_mode 1, login is expected to sign in a guest through the Dianhun union. After logout,
 * the next login shows the sign-in view with its extra sign-in and quick start options.
 */
package com.dh.platform;

import android.os.Bundle;

import com.cocos.game.AppHost;
import com.cocos.game.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DomesticTest extends AppTestBase {

    @Override
    protected void configure(Bundle settings) {
        // dh_mode is put as an int, while other classes put their settings as strings.
        settings.putInt("dh_mode", 1);
    }

    @Test
    public void theDianhunUnionSignsInAGuestAndOffersItsAccountsAfterLogout() throws Exception {
        send("login", "x");
        assertTrue(event("onLoginCall").getBoolean("result"));
        assertEquals("guest", new JSONObject(event("onLoginCall").getString("data")).getString("channelType"));
        send("logout", "x");
        send("login", "x");
        assertNotNull(AppHost.find(activity, "dh_signin_extra"));
        assertNotNull(AppHost.find(activity, "dh_quick_start"));
    }
}
