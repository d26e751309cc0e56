// Stand-in for Google Play services' places and client API (no machine here has Play services):
// why a call failed.
package com.google.android.gms.common.api;

public class Status {
    private final String statusMessage;

    public Status(String statusMessage) {
        this.statusMessage = statusMessage;
    }
}
