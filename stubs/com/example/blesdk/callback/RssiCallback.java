package com.example.blesdk.callback;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): the answer to a signal strength read.
public interface RssiCallback {
    void onRssi(int rssi);

    void onRssiFailed(int status);
}
