package com.inuker.bluetooth.library.connect.response;

// Stand-in for BluetoothKit (com.inuker.bluetooth.library), written from the app's calls; not the library's code.
public interface BleWriteResponse {
    void onResponse(int code);
}
