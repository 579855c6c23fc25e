package com.example.blesdk.callback;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): events of a passthrough channel on an extra GATT service.
public interface BlePassthroughCallback {
    void onReady(long channelId);

    void onData(long channelId, byte[] data);

    void onUnavailable(long channelId, String reason);

    void onDisconnected(long channelId);
}
