// Stand-in for VrCore's client API (VrCore is a device service; no machine here has it):
// VrCore's SDK service, reached through the binder that binding to it returns.
package com.google.vr.vrcore.common.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IVrCoreSdkService extends IInterface {
    IDaydreamManager getDaydreamManager() throws RemoteException;

    abstract class Stub extends Binder implements IVrCoreSdkService {
        private static final String DESCRIPTOR = "com.google.vr.vrcore.common.api.IVrCoreSdkService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind the binder, or null for a null binder or one of another service. */
        public static IVrCoreSdkService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IVrCoreSdkService ? (IVrCoreSdkService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
