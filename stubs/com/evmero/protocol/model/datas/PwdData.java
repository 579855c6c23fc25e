package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class PwdData {
    private String deviceNumber;
    private String deviceVersion;
    private String deviceTestVersion;
    private EOprateStauts mStatus;
    private boolean haveDrinkData;
    public PwdData() {}
    public String getDeviceNumber() { return deviceNumber; }
    public void setDeviceNumber(String deviceNumber) { this.deviceNumber = deviceNumber; }
    public String getDeviceVersion() { return deviceVersion; }
    public void setDeviceVersion(String deviceVersion) { this.deviceVersion = deviceVersion; }
    public String getDeviceTestVersion() { return deviceTestVersion; }
    public void setDeviceTestVersion(String deviceTestVersion) { this.deviceTestVersion = deviceTestVersion; }
    public EOprateStauts getmStatus() { return mStatus; }
    public void setmStatus(EOprateStauts mStatus) { this.mStatus = mStatus; }
    public boolean isHaveDrinkData() { return haveDrinkData; }
    public void setHaveDrinkData(boolean haveDrinkData) { this.haveDrinkData = haveDrinkData; }
    @Override public String toString() { return "PwdData{" + "deviceNumber=" + deviceNumber + "," + "deviceVersion=" + deviceVersion + "," + "deviceTestVersion=" + deviceTestVersion + "," + "mStatus=" + mStatus + "," + "haveDrinkData=" + haveDrinkData + "," + "}"; }
}
