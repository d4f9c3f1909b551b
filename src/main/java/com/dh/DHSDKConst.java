package com.dh;

/**
 * Request codes of the SDK callbacks (first argument of IDHSDKCallback.onDHSDKResult).
 */
public class DHSDKConst {
    public static final int REQUEST_INIT = 0;
    public static final int REQUEST_LOGIN = 1;
    public static final int REQUEST_PAY = 2;
    public static final int REQUEST_EXIT = 3;
    public static final int REQUEST_LOGOUT = 4;
    public static final int REQUEST_SHARE = 6;
    public static final int REQUEST_PUSH_ACTIVE = 132;
    public static final int REQUEST_PUSH_QUERY = 133;
    public static final int REQUEST_PUSH_REVOKE = 134;
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAIL = 1;
}
