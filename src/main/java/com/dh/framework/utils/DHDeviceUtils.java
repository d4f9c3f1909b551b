/*
 * Derives device identifiers: a hex MD5 of ANDROID_ID, and the first IPv4 address found across the
 * network interfaces.
 */
package com.dh.framework.utils;

import android.content.Context;
import android.provider.Settings;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;

public class DHDeviceUtils {

    /** MD5 of the device's ANDROID_ID, in hex. */
    public static String getDeviceMD5(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            // String.valueOf turns a null ANDROID_ID into "null", which is then hashed like any
            // id.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(id).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking keeps each byte in 0..255, so the 16 digest bytes give 32 hex digits;
                // e.g. byte -1 gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The first non-loopback IPv4 address of this device, or "" when it has none. */
    public static String getLocalHostIp() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // Address length 4 selects IPv4; IPv6 addresses have 16 bytes and are skipped.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interfaces readable
        }
        // Also returned when listing the interfaces throws.
        return "";
    }
}
