package com.evmero.protocol.jl.classic.interfaces.listener;

import android.bluetooth.BluetoothDevice;
import java.util.UUID;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
/** Events of a classic (BR/EDR) Bluetooth link. */
public interface ClassicEventListener {
    void onStateChange(BluetoothDevice device, UUID profile, int newState);
    void onDataReceived(BluetoothDevice device, UUID profile, byte[] value);
    void onDeviceChanged(BluetoothDevice device);
}
