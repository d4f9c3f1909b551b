package com.dh.platform.channel.facebook;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.dh.logsdk.log.Log;

import java.security.MessageDigest;

/**
 * The app's key hash as Facebook asks for it (Base64 of the SHA-1 of the signing certificate); the
 * last one computed stays in hs for failure reports.
 */
public class KeyHash {

    public static String hs = "";

    public static String getKeyHash(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                hs = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            }
        } catch (Exception e) {
            Log.e("no key hash: " + e);
        }
        return hs;
    }
}
