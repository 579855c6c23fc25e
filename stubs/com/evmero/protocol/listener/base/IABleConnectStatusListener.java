package com.evmero.protocol.listener.base;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
/** Told of every connect-status change of the device it was registered for. */
public abstract class IABleConnectStatusListener {
    public abstract void onConnectStatusChanged(String mac, int status);
}
