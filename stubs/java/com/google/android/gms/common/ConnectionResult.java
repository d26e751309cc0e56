// Stand-in for Google Play services' places and client API (no machine here has Play services):
// the reason a connection failed.
package com.google.android.gms.common;

public class ConnectionResult {
}
