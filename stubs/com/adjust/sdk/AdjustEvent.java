// Stand-in for the Adjust 5 SDK (an attribution service, not rebuilt here): it keeps the
// configuration and the events it is given in memory and logs them; nothing is sent.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {

    public final String eventToken;
    Double revenue;
    String currency;
    public String orderId;
    public final Map<String, String> partnerParameters = new LinkedHashMap<>();

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    /** Kept only when valid: not negative, with a currency. */
    public void setRevenue(double revenue, String currency) {
        if (revenue < 0 || currency == null || currency.isEmpty()) {
            return;
        }
        this.revenue = revenue;
        this.currency = currency;
    }

    public Double getRevenue() {
        return revenue;
    }

    public String getCurrency() {
        return currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void addPartnerParameter(String key, String value) {
        partnerParameters.put(key, value);
    }
}
