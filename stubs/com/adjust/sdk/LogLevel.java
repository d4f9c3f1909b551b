// Stand-in for the Adjust 5 SDK (an attribution service, not rebuilt here): it keeps the
// configuration and the events it is given in memory and logs them; nothing is sent.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, SUPPRESS
}
