/*
 * Receives an order step's outcome: transaction data, or an error number and message.
 */
package com.dh.platform.callback;

import com.dh.platform.entities.DHTransData;

public interface OrderCallback {
    void onSuccess(DHTransData data);

    void onFailed(int errorNo, String strMsg);
}
