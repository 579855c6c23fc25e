package com.example.blesdk.blering;

import com.example.blesdk.ble.bean.BleDevice;
import com.example.blesdk.bean.function.SupportMenuBean;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): connection events of the bracelet.
public interface RingConnectBleCallback {
    void onRingConnecting(BleDevice bleDevice);

    void onRingConnected(BleDevice bleDevice);

    void onRingConnectFailed(BleDevice bleDevice, RingBleError error);

    void onRingDidFunctionMenu(BleDevice bleDevice, SupportMenuBean supportMenuBean);
}
