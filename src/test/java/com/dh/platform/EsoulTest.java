/*
 * Tests the esoul e-mail account channel, reached by logging out, logging in and picking esoul
 * from the sign-in list. Sign-up signs in at once and saves the account, so after a restart the
 * sign-in view shows that account and signs it in after a delay without a click. The sign-in form
 * checks its fields before the server can refuse a wrong password. The last test builds a version
 * 1 table by hand and checks that DHSigninDBHelper can still add an entry and read back its
 * display name.
 */
package com.dh.platform;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cocos.game.AppHost;
import com.cocos.game.AppTestBase;
import com.dh.platform.channel.esoul.db.DHSigninDBHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EsoulTest extends AppTestBase {

    /**
     * Finds an EditText by its id name, sets its text, and returns the field so its error can be
     * read.
     */
    private EditText field(String id, String text) {
        EditText field = (EditText) AppHost.find(activity, id);
        field.setText(text);
        return field;
    }

    private void click(String id) {
        AppHost.find(activity, id).performClick();
        // Settling after each click lets replies posted to the main looper arrive before the
        // assertions.
        AppHost.settle();
    }

    private void openSignin() {
        send("logout", "x");
        send("login", "x");
        AppHost.pick(activity, "dh_signin_list", "esoul");
    }

    @Test
    public void signupSignsInAndTheSavedAccountSignsInFromTheHistoryDialogLater() throws Exception {
        openSignin();
        // The first dh_signup click opens the form, and the second one below submits it.
        click("dh_signup");
        field("dh_signup_mail", "ann@example.com");
        field("dh_signup_pwd", "secret7");
        field("dh_signup_pwd_confirm", "secret7");
        click("dh_signup");
        assertTrue(event("onLoginCall").getBoolean("result"));
        JSONObject login = new JSONObject(event("onLoginCall").getString("data"));
        assertEquals("esoul", login.getString("channelType"));
        assertEquals("ann@example.com", login.getString("account"));
        events.clear();
        restart();
        openSignin();
        assertEquals("ann@example.com", ((TextView) AppHost.find(activity, "dh_signin_name")).getText().toString());
        // After 3 seconds of main-looper time, the saved account signs in by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppHost.settle();
        assertTrue(event("onLoginCall").getBoolean("result"));
        assertEquals(login.getString("accountid"), new JSONObject(event("onLoginCall").getString("data")).getString("accountid"));
    }

    @Test
    public void theSigninDialogChecksItsFieldsAndShowsTheServersRefusal() throws Exception {
        openSignin();
        click("dh_signup");
        field("dh_signup_mail", "bob@example.com");
        field("dh_signup_pwd", "secret8");
        field("dh_signup_pwd_confirm", "secret8");
        click("dh_signup");
        openSignin();
        // dh_signin_change leaves the saved-account view for the form with name and password
        // fields.
        AppHost.find(activity, "dh_signin_change").performClick();
        AppHost.settle();
        events.clear();
        // An empty name fails with Required, and bob fails the e-mail check. Only a well-formed
        // address with a wrong password reaches the server, which answers with a toast and no
        // login event.
        EditText name = field("dh_signin_name", "");
        click("dh_signin");
        assertEquals("Required", name.getError().toString());
        name = field("dh_signin_name", "bob");
        field("dh_signin_pwd", "x");
        click("dh_signin");
        assertEquals("Not a valid email address", name.getError().toString());
        field("dh_signin_name", "bob@example.com");
        field("dh_signin_pwd", "wrong");
        click("dh_signin");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertNull(event("onLoginCall"));
    }

    @Test
    public void signinsAreSavedAfterAnUpdateFromDatabaseVersionOne() {
        // The version 1 table has only uid, uname, token and time. The helper must bring it up to
        // date before add can store the display name Ann that getAccountview reads.
        activity.deleteDatabase(DHSigninDBHelper.DB_NAME);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(activity.getDatabasePath(DHSigninDBHelper.DB_NAME), null);
        old.execSQL("CREATE TABLE DHSigninInfo (uid TEXT PRIMARY KEY, uname TEXT, token TEXT, time INTEGER)");
        old.setVersion(1);
        old.close();
        DHSigninDBHelper helper = new DHSigninDBHelper(activity);
        helper.add(activity, "7", "ann@example.com", "t", "Ann", "1");
        assertEquals("Ann", helper.find(activity).get(0).getAccountview());
    }
}
