// Stand-in for the Google VR SDK's panorama widget (a renderer; no machine here has it):
// shows the loaded bitmap flat, keeps the display mode (embedded or fullscreen stereo) and the
// button switches, and reports mode changes to its listener.
package com.google.vr.sdk.widgets.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class VrPanoramaView extends ImageView {
    private VrPanoramaEventListener eventListener;
    private int displayMode = DisplayMode.EMBEDDED;
    private boolean infoButtonEnabled = true;
    private boolean stereoModeButtonEnabled = true;
    private boolean fullscreenButtonEnabled = true;

    public VrPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void loadImageFromBitmap(Bitmap bitmap, Options options) {
        setImageBitmap(bitmap);
    }

    public void setEventListener(VrPanoramaEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int newDisplayMode) {
        if (newDisplayMode == displayMode) {
            return;
        }
        displayMode = newDisplayMode;
        if (eventListener != null) {
            eventListener.onDisplayModeChanged(newDisplayMode);
        }
    }

    public void setInfoButtonEnabled(boolean enabled) {
        infoButtonEnabled = enabled;
    }

    public void setStereoModeButtonEnabled(boolean enabled) {
        stereoModeButtonEnabled = enabled;
    }

    public void setFullscreenButtonEnabled(boolean enabled) {
        fullscreenButtonEnabled = enabled;
    }

    public static class Options {
    }

    public static class DisplayMode {
        public static final int EMBEDDED = 1;
        public static final int FULLSCREEN_STEREO = 3;
    }
}
