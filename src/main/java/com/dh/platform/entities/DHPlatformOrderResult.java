/*
 * Holds an order result from the server. dh_order, sandbox, proId and proName have only getters,
 * so no method of this class sets them; result, currency and price can also be changed through
 * their setters.
 */
package com.dh.platform.entities;

/**
 * The server's answer for an order: its DH order id, result, price in cents and currency.
 */
public class DHPlatformOrderResult {
    private String dh_order;
    private int result;
    private String currency;
    private int price;
    private int sandbox;
    private String proId;
    private String proName;

    public String getDh_order() {
        return dh_order;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getSandbox() {
        return sandbox;
    }

    public String getProId() {
        return proId;
    }

    public String getProName() {
        return proName;
    }
}
