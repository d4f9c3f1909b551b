package com.dh.platform.entities;

/** One store product as querySkus answers it. */
public class DHSKUS {
    public String productId;
    public String productName;
    public String productPrice;
    public String productCurrency;
    public String productTitle;
    public String productDescription;
    public String originalData;
}
