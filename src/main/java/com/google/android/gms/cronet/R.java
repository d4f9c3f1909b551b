package com.google.android.gms.cronet;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int CronetProviderClassName = 2131230846;
    }
}
