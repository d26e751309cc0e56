// Stand-in for Google Play services' places and client API (no machine here has Play services):
// one candidate for where the device is.
package com.google.android.gms.location.places;

public class PlaceLikelihood {
    private final Place place;

    public PlaceLikelihood(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}
