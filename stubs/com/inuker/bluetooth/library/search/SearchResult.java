package com.inuker.bluetooth.library.search;

// Stand-in for BluetoothKit (com.inuker.bluetooth.library), written from the app's calls; not the library's code.
/** One advertisement seen by a scan: the device's name, address, signal and raw scan record. */
public class SearchResult {
    private final String name;
    private final String address;
    private final int rssi;
    private final byte[] scanRecord;
    public SearchResult(String name, String address, int rssi, byte[] scanRecord) {
        this.name = name; this.address = address; this.rssi = rssi; this.scanRecord = scanRecord;
    }
    public String getName() { return name; }
    public String getAddress() { return address; }
    public int getRssi() { return rssi; }
    public byte[] getScanRecord() { return scanRecord; }
}
