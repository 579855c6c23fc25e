package com.example.blesdk.ble.bean;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): a device seen by the scan.
public class BleDevice {
    private String bleMac;
    private String bleName;
    private int bleRssi;
    private String bleDeviceId;

    public BleDevice() {
    }

    public BleDevice(String bleMac, String bleName, int bleRssi, String bleDeviceId) {
        this.bleMac = bleMac;
        this.bleName = bleName;
        this.bleRssi = bleRssi;
        this.bleDeviceId = bleDeviceId;
    }

    public String getBleMac() { return bleMac; }
    public void setBleMac(String v) { bleMac = v; }
    public String getBleName() { return bleName; }
    public void setBleName(String v) { bleName = v; }
    public int getBleRssi() { return bleRssi; }
    public void setBleRssi(int v) { bleRssi = v; }
    public String getBleDeviceId() { return bleDeviceId; }
    public void setBleDeviceId(String v) { bleDeviceId = v; }
}
