// Stand-in for VrCore's client API (VrCore is a device service; no machine here has it):
// VrCore's Daydream manager, which keeps the intent to launch when a phone enters a headset.
package com.google.vr.vrcore.common.api;

import android.app.PendingIntent;
import android.os.RemoteException;

public interface IDaydreamManager {
    void registerDaydreamIntent(PendingIntent intent) throws RemoteException;

    void unregisterDaydreamIntent() throws RemoteException;
}
