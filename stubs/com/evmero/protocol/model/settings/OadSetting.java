package com.evmero.protocol.model.settings;

import java.util.*;
import com.evmero.protocol.model.datas.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class OadSetting {
    private String deviceAddress;
    private String deviceVersion;
    private String deviceTestVersion;
    private String deviceNumber;
    private boolean isOadModel;
    private boolean isAutoDownload;
    public OadSetting() {}
    public OadSetting(String deviceAddress, String deviceVersion, String deviceTestVersion, String deviceNumber, boolean isOadModel, boolean isAutoDownload) {
        this.deviceAddress = deviceAddress;
        this.deviceVersion = deviceVersion;
        this.deviceTestVersion = deviceTestVersion;
        this.deviceNumber = deviceNumber;
        this.isOadModel = isOadModel;
        this.isAutoDownload = isAutoDownload;
    }
    public String getDeviceAddress() { return deviceAddress; }
    public void setDeviceAddress(String deviceAddress) { this.deviceAddress = deviceAddress; }
    public String getDeviceVersion() { return deviceVersion; }
    public void setDeviceVersion(String deviceVersion) { this.deviceVersion = deviceVersion; }
    public String getDeviceTestVersion() { return deviceTestVersion; }
    public void setDeviceTestVersion(String deviceTestVersion) { this.deviceTestVersion = deviceTestVersion; }
    public String getDeviceNumber() { return deviceNumber; }
    public void setDeviceNumber(String deviceNumber) { this.deviceNumber = deviceNumber; }
    public boolean isIsOadModel() { return isOadModel; }
    public void setIsOadModel(boolean isOadModel) { this.isOadModel = isOadModel; }
    public boolean isIsAutoDownload() { return isAutoDownload; }
    public void setIsAutoDownload(boolean isAutoDownload) { this.isAutoDownload = isAutoDownload; }
    @Override public String toString() { return "OadSetting{" + "deviceAddress=" + deviceAddress + "," + "deviceVersion=" + deviceVersion + "," + "deviceTestVersion=" + deviceTestVersion + "," + "deviceNumber=" + deviceNumber + "," + "isOadModel=" + isOadModel + "," + "isAutoDownload=" + isAutoDownload + "," + "}"; }
}
