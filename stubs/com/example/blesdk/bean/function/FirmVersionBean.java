package com.example.blesdk.bean.function;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): FirmVersionBean, written from its callers.

public class FirmVersionBean {
    private String deviceNo;
    private String deviceClazz;
    private String version;
    public String getDeviceNo() { return deviceNo; }
    public void setDeviceNo(String v) { deviceNo = v; }
    public String getDeviceClazz() { return deviceClazz; }
    public void setDeviceClazz(String v) { deviceClazz = v; }
    public String getVersion() { return version; }
    public void setVersion(String v) { version = v; }

}
