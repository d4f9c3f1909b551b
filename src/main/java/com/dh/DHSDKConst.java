package com.dh;

/**
 * Constants shared by the SDK's modules: request codes of the callbacks
 * (IDHSDKCallback.onDHSDKResult's first argument).
 */
public class DHSDKConst {
    public static final int REQUEST_PUSH_ACTIVE = 132;
    public static final int REQUEST_PUSH_QUERY = 133;
    public static final int REQUEST_PUSH_REVOKE = 134;
    public static final int REQUEST_DESTROY_ACCOUNT = 135;
}
