/*
 * Finds share channels by package and class name. It also falls back to Android's own share sheet,
 * turning a share map's text fields into a plain-text send intent.
 */
package com.dh.share.util;

import android.app.Activity;
import android.content.Intent;

import com.dh.framework.utils.DHHookUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.share.ShareChannel;

import java.util.HashMap;

public class ShareHelper {

    /**
     * The channel com.dh.share.channel.&lt;channel&gt;.&lt;className&gt;, or null when there is none.
     */
    public static ShareChannel createChannel(String channel, String className) {
        // A null lookup result and an object of another type both give null, as instanceof is
        // false for them.
        Object o = DHHookUtils.getClassSingleton("com.dh.share.channel." + channel + "." + className);
        return o instanceof ShareChannel ? (ShareChannel) o : null;
    }

    /** Opens Android's share chooser with the link, its title and description as text. */
    public static void shareBySystem(Activity activity, HashMap<String, String> shareinfo) {
        String title = shareinfo.get("contentTitle");
        StringBuilder text = new StringBuilder();
        // Fields are joined in this order with newlines, skipping empty ones: a description "Play"
        // and a URL "u" with no image give "Play\nu".
        for (String key : new String[]{"contentDescription", "contentURL", "imageURL"}) {
            String value = shareinfo.get(key);
            if (!DHTextUtils.isEmpty(value)) {
                text.append(text.length() > 0 ? "\n" : "").append(value);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (!DHTextUtils.isEmpty(title)) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
            send.putExtra(Intent.EXTRA_TITLE, title);
        }
        activity.startActivity(Intent.createChooser(send, title));
    }
}
