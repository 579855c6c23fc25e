package com.inuker.bluetooth.library;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

// Stand-in for BluetoothKit (com.inuker.bluetooth.library), written from the app's calls; not the library's code.
/**
 * The client that writes frames to a connected device. There is no radio here: a write goes to
 * the {@link Link} the SDK stand-in installs for the device it has connected (the ring stand-in);
 * with no link, or to another address, the write fails with {@link Constants#REQUEST_FAILED}.
 */
public class BluetoothClient {
    /** Where frames for one connected device go. */
    public interface Link {
        String address();
        /** Takes a frame; returns false when the device refuses it (for example, disconnected). */
        boolean write(byte[] data);
    }
    private volatile Link link;
    public BluetoothClient() {}
    public void setLink(Link link) { this.link = link; }
    public void write(String mac, byte[] data, BleWriteResponse response) {
        Link l = link;
        boolean ok = l != null && mac != null && mac.equalsIgnoreCase(l.address()) && l.write(data);
        if (response != null) response.onResponse(ok ? Constants.REQUEST_SUCCESS : Constants.REQUEST_FAILED);
    }
}
