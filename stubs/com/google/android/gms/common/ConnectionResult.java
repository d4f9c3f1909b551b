// Stand-in for Google Play services (not rebuilt here): the services count as installed and current.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
