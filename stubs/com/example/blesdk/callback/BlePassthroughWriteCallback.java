package com.example.blesdk.callback;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): the result of one write on a passthrough channel.
public interface BlePassthroughWriteCallback {
    void onResult(boolean success, int status);
}
