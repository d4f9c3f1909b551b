package com.dh.platform.entities;

import java.util.List;

/** The server's pay methods for a web pay: each with its page, and the user's DH points. */
public class DHOverseaPayInfo {
    public List<PayItem> payList;
    public int dhPoint;

    public static class PayItem {
        /** 0: pay in the app through the union; otherwise the page at linkUrl. */
        public int typeId;
        public String linkUrl;
        public String payName;
        public String icon;
        public String remark;
        public int sort;
    }
}
