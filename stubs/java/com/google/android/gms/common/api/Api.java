// Stand-in for Google Play services' places and client API (no machine here has Play services):
// names one API a client asks for.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
