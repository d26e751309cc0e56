// Stand-in for VrCore's client API (VrCore is a device service; no machine here has it):
// VrCore is not installed.
package com.google.vr.vrcore.base.api;

public class VrCoreNotAvailableException extends Exception {
    public VrCoreNotAvailableException(String message) {
        super(message);
    }
}
