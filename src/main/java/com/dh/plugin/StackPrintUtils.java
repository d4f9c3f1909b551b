package com.dh.plugin;

import com.dh.logsdk.log.Log;

import java.util.Arrays;

/**
 * Logs the SDK's calls and their results.
 */
public class StackPrintUtils {

    static final String TAG = "DHSDKCall";

    public static void callPrint(int eventId, int resultCode, String resultMsg, String methodName) {
        Log.d(TAG, "result " + methodName + " {requestCode:" + eventId + ",resultCode:" + resultCode
                + ",resultData:" + resultMsg + "}");
    }

    /** Logs a call with its arguments; a null name is taken from the caller's stack frame. */
    public static void callFunc(String methodName, Object... args) {
        String name = methodName;
        if (name == null) {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            name = stack.length > 2 ? stack[2].getClassName() + "." + stack[2].getMethodName() : "?";
        }
        Log.d(TAG, "call " + name + " " + Arrays.toString(args));
    }
}
