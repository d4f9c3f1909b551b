/*
 * Covers notification permission and push token handling. The permission calls are checked against
 * the permissions granted on Robolectric's shadow application. Query reports the state, revoke
 * opens the app's notification settings, and activate answers only once the permission result
 * comes back. The token test compares the Firebase messaging token with the value cached under
 * firebase_messaging_token and the one given to Adjust.
 */
package com.dh.push;

import android.Manifest;
import android.app.Application;

import com.adjust.sdk.Adjust;
import com.cocos.game.AppHost;
import com.cocos.game.AppTestBase;
import com.dh.framework.manager.CacheManager;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    @Test
    public void queryAndRevokeTellThePermissionState() throws Exception {
        send("queryPermission", "x");
        // Before the grant, result itself is false, not only the granted flag.
        assertFalse(event("onQueryPushPermissionCall").getBoolean("result"));
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        send("queryPermission", "x");
        JSONObject reply = event("onQueryPushPermissionCall");
        assertTrue(reply.getBoolean("result"));
        assertTrue(new JSONObject(reply.getString("data")).getBoolean("granted"));
        send("revokePermission", "x");
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(event("onRevokePushPermissionCall").getBoolean("result"));
    }

    @Test
    public void activePermissionAnswersAfterTheUsersChoice() throws Exception {
        send("activePermission", "x");
        // No reply yet: the system permission request is started and the answer waits for its
        // result.
        assertNull(event("onActivePushPermissionCall"));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Grant result 0 is PackageManager.PERMISSION_GRANTED; the permission is granted on the
        // shadow application first so that any later check agrees.
        activity.onRequestPermissionsResult(132, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{0});
        AppHost.settle();
        assertTrue(event("onActivePushPermissionCall").getBoolean("result"));
    }

    @Test
    public void firebaseTokenIsCachedAndHandedToAdjust() {
        // No call is sent first: the token must already be cached and passed to Adjust when the
        // test body starts.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, CacheManager.getString("firebase_messaging_token"));
        assertEquals(token, Adjust.getPushToken());
    }
}
