// Stand-in for the Google VR SDK's panorama widget (a renderer; no machine here has it):
// hears the widget's display mode changes.
package com.google.vr.sdk.widgets.pano;

public abstract class VrPanoramaEventListener {
    public void onDisplayModeChanged(int newDisplayMode) {
    }
}
