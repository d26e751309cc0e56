/*
 * Connects an app to the VrCore SDK service so that a PendingIntent can be registered with, or
 * removed from, its Daydream manager. The constructor requests a bind only when the device reports
 * VR readiness and the VrCore client API is version 5 or higher. onServiceConnected then fills
 * vrCoreSdkService and daydreamManager. Register and unregister calls go through
 * updateRegisteredIntent, which sends at once when the manager is present. Before the connection
 * it stores the request in queuedIntent and isQueued for the callback to replay, and close
 * releases the binding.
 */
package com.google.vr.ndk.base;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.google.vr.cardboard.AndroidNCompat;
import com.google.vr.vrcore.base.api.VrCoreNotAvailableException;
import com.google.vr.vrcore.base.api.VrCoreUtils;
import com.google.vr.vrcore.common.api.IDaydreamManager;
import com.google.vr.vrcore.common.api.IVrCoreSdkService;

@TargetApi(Build.VERSION_CODES.N)
public class DaydreamInternalApi implements AutoCloseable {
    static final String TAG = DaydreamInternalApi.class.getSimpleName();
    /**
     * This is the minimum VrCore client API version checked in the constructor. An older VrCore is
     * logged as out of date, and no bind is attempted.
     */
    private static final int TARGET_VRCORE_API_VERSION = 5;
    IDaydreamManager daydreamManager;
    boolean isQueued;
    IVrCoreSdkService vrCoreSdkService;
    private boolean bindServiceSucceeded = false;
    private final Context context;
    private final ServiceConnection connection = new ServiceConnection() {
        // A RemoteException or a null result leaves daydreamManager null, and then any queued
        // request stays queued.
        public void onServiceConnected(ComponentName name, IBinder service) {
            vrCoreSdkService = fromBinder(service);
            try {
                daydreamManager = vrCoreSdkService.getDaydreamManager();
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException in onServiceConnected");
            }
            if (daydreamManager == null) {
                Log.w(TAG, "Daydream service component unavailable");
            }
            // Only the latest request is replayed, because each queueing overwrites queuedIntent.
            // A queued null means unregister.
            if (isQueued && daydreamManager != null) {
                registerOrUnregisterDaydreamIntent(queuedIntent);
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            // Only the service reference is cleared, so later requests are queued again until the
            // next connection. daydreamManager keeps its earlier value.
            vrCoreSdkService = null;
        }
    };
    PendingIntent queuedIntent = null;

    public DaydreamInternalApi(Context context) {
        this.context = context;
        if (AndroidNCompat.isVrReady(context)) {
            try {
                if (VrCoreUtils.getVrCoreClientApiVersion(context) >= TARGET_VRCORE_API_VERSION) {
                    Intent serviceIntent = new Intent("com.google.vr.vrcore.BIND_SDK_SERVICE");
                    serviceIntent.setPackage("com.google.vr.vrcore");
                    // Success only means the bind was requested; the service arrives later in
                    // onServiceConnected, and requests made before then are queued.
                    if (context.bindService(serviceIntent, this.connection, Context.BIND_AUTO_CREATE)) {
                        this.bindServiceSucceeded = true;
                        return;
                    } else {
                        Log.e(TAG, "Unable to bind to VrCoreSdkService");
                        return;
                    }
                }
                Log.e(TAG, "VrCore out of date");
            } catch (VrCoreNotAvailableException e) {
                Log.e(TAG, "VrCore not available: " + e);
            }
        } else {
            Log.w(TAG, "Phone is not Daydream-compatible");
        }
    }

    /**
     * This is a protected method so that a subclass can supply its own conversion of the binder.
     */
    protected IVrCoreSdkService fromBinder(IBinder service) {
        return IVrCoreSdkService.Stub.asInterface(service);
    }

    public boolean registerDaydreamIntent(PendingIntent intent) {
        if (!this.bindServiceSucceeded) {
            return false;
        }
        // The call proceeds when not yet connected, in which case the request is queued and true
        // is returned, or when connected with a manager. Connected without a manager returns
        // false. A null intent is rejected because null stands for unregistering.
        if (this.vrCoreSdkService == null || this.daydreamManager != null) {
            if (intent != null) {
                updateRegisteredIntent(intent);
                return true;
            }
            Log.e(TAG, "Null intent in registerDaydreamIntent");
            return false;
        }
        return false;
    }

    /**
     * Null becomes an unregister call in registerOrUnregisterDaydreamIntent. Nothing happens if
     * the bind was never requested.
     */
    public void unregisterDaydreamIntent() {
        updateRegisteredIntent(null);
    }

    private void updateRegisteredIntent(PendingIntent intent) {
        if (this.bindServiceSucceeded) {
            if (this.vrCoreSdkService == null) {
                Log.i(TAG, "VrCoreSdkService not yet available; queueing until connected");
                this.queuedIntent = intent;
                this.isQueued = true;
            } else if (this.daydreamManager != null) {
                Log.i(TAG, "VrCoreSdkService is available; sending");
                registerOrUnregisterDaydreamIntent(intent);
            }
        }
    }

    final void registerOrUnregisterDaydreamIntent(PendingIntent intent) {
        if (this.daydreamManager != null) {
            try {
                if (intent == null) {
                    this.daydreamManager.unregisterDaydreamIntent();
                } else {
                    this.daydreamManager.registerDaydreamIntent(intent);
                }
            } catch (RemoteException e) {
                Log.e(TAG, "Error when attempting to register/unregister daydream intent: ", e);
            }
            // The queue is cleared even after a RemoteException, so a failed request is not
            // retried when the service reconnects.
            this.isQueued = false;
            this.queuedIntent = null;
            return;
        }
        Log.i(TAG, "DaydreamManager not available");
    }

    public void close() {
        // Unbinds whenever the bind was requested, before connecting or after a disconnect too;
        // clearing the flag makes a second close a no-op.
        if (this.bindServiceSucceeded) {
            this.context.unbindService(this.connection);
            this.bindServiceSucceeded = false;
            this.vrCoreSdkService = null;
        }
    }
}
