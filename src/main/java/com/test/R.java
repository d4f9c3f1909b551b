package com.test;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int dh_pay_google_ack_order = 2131230945;
        public static final int dh_pay_google_get_order = 2131230946;
        public static final int dh_pay_google_iap_start = 2131230947;
        public static final int dh_pay_google_pay_start = 2131230948;
        public static final int dh_pay_google_pay_verify = 2131230949;
        public static final int dh_pay_google_sku_query = 2131230950;
    }
}
