package com.cocos.game;

import android.app.Activity;
import android.os.Build;

/**
 * Tells whether the game runs on an emulator, from the device's build properties.
 */
public class EmutorUtils {

    public static boolean isEmulator(Activity activity) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.startsWith("sdk")
                || Build.PRODUCT.contains("emulator");
    }
}
