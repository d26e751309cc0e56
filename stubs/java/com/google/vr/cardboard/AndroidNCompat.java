// Stand-in for VrCore's client API (VrCore is a device service; no machine here has it):
// a device is VR-ready when it runs Android N or later and reports the high-performance VR feature.
package com.google.vr.cardboard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class AndroidNCompat {
    public static boolean isVrReady(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_VR_MODE_HIGH_PERFORMANCE);
    }
}
