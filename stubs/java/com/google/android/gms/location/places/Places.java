// Stand-in for Google Play services' places and client API (no machine here has Play services):
// the entry points the app uses.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public class Places {
    public static final Api<Object> GEO_DATA_API = new Api<>("Places.GEO_DATA_API");
    public static final Api<Object> PLACE_DETECTION_API = new Api<>("Places.PLACE_DETECTION_API");
    public static final PlaceDetectionApi PlaceDetectionApi = new PlaceDetectionApi();
}
