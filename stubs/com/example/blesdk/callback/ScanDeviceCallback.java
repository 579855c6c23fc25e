package com.example.blesdk.callback;

import com.example.blesdk.ble.bean.BleDevice;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): scan results.
public interface ScanDeviceCallback {
    void onScanDevice(BleDevice bleDevice);

    void onScanFinish();

    void onError(int errorCode, Exception exception);
}
