// Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): Graph request methods.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
