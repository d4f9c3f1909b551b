package com.dh.callback;

/**
 * Result of an SDK call: requestCode names the call (0 init, 1 login, 2 pay ...), resultCode 0 is
 * success and 1 failure.
 */
public interface IDHSDKCallback {
    void onDHSDKResult(int requestCode, int resultCode, String data);
}
