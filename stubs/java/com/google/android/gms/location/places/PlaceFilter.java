// Stand-in for Google Play services' places and client API (no machine here has Play services):
// narrows the current-place candidates (none is applied here).
package com.google.android.gms.location.places;

public class PlaceFilter {
}
