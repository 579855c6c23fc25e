/*
 * Holds a third set of capability flags, each starting as EFunctionStatus.UNSUPPORT, plus int
 * fields for CPU type, transfer type, UI counts, type codes and styles that start at 0. Setters
 * store values as given, so a flag reads as unsupported only until it is explicitly set.
 */
package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class DeviceFunctionPackage3 {
    private EFunctionStatus temperatureFunction = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus bloodGlucose = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus stressFunction = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus screenStyleFunction = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus findDeviceByPhoneFunction = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus agpsFunction = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus bloodGlucoseAdjusting = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus bloodGlucoseMultipleAdjusting = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus bloodGlucoseRiskAssessment = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus contactFunction = EFunctionStatus.UNSUPPORT;
    private int cpuType;
    private int bigDataTranType;
    private int watchUiServerCount;
    private int watchUiCustomCount;
    private int temperatureType;
    private int stressType;
    private int musicStyle;
    private int contactType;
    public DeviceFunctionPackage3() {}
    public EFunctionStatus getTemperatureFunction() { return temperatureFunction; }
    public void setTemperatureFunction(EFunctionStatus temperatureFunction) { this.temperatureFunction = temperatureFunction; }
    public EFunctionStatus getBloodGlucose() { return bloodGlucose; }
    public void setBloodGlucose(EFunctionStatus bloodGlucose) { this.bloodGlucose = bloodGlucose; }
    public EFunctionStatus getStressFunction() { return stressFunction; }
    public void setStressFunction(EFunctionStatus stressFunction) { this.stressFunction = stressFunction; }
    public EFunctionStatus getScreenStyleFunction() { return screenStyleFunction; }
    public void setScreenStyleFunction(EFunctionStatus screenStyleFunction) { this.screenStyleFunction = screenStyleFunction; }
    public EFunctionStatus getFindDeviceByPhoneFunction() { return findDeviceByPhoneFunction; }
    public void setFindDeviceByPhoneFunction(EFunctionStatus findDeviceByPhoneFunction) { this.findDeviceByPhoneFunction = findDeviceByPhoneFunction; }
    public EFunctionStatus getAgpsFunction() { return agpsFunction; }
    public void setAgpsFunction(EFunctionStatus agpsFunction) { this.agpsFunction = agpsFunction; }
    public EFunctionStatus getBloodGlucoseAdjusting() { return bloodGlucoseAdjusting; }
    public void setBloodGlucoseAdjusting(EFunctionStatus bloodGlucoseAdjusting) { this.bloodGlucoseAdjusting = bloodGlucoseAdjusting; }
    public EFunctionStatus getBloodGlucoseMultipleAdjusting() { return bloodGlucoseMultipleAdjusting; }
    public void setBloodGlucoseMultipleAdjusting(EFunctionStatus bloodGlucoseMultipleAdjusting) { this.bloodGlucoseMultipleAdjusting = bloodGlucoseMultipleAdjusting; }
    public EFunctionStatus getBloodGlucoseRiskAssessment() { return bloodGlucoseRiskAssessment; }
    public void setBloodGlucoseRiskAssessment(EFunctionStatus bloodGlucoseRiskAssessment) { this.bloodGlucoseRiskAssessment = bloodGlucoseRiskAssessment; }
    public EFunctionStatus getContactFunction() { return contactFunction; }
    public void setContactFunction(EFunctionStatus contactFunction) { this.contactFunction = contactFunction; }
    public int getCpuType() { return cpuType; }
    public void setCpuType(int cpuType) { this.cpuType = cpuType; }
    public int getBigDataTranType() { return bigDataTranType; }
    public void setBigDataTranType(int bigDataTranType) { this.bigDataTranType = bigDataTranType; }
    public int getWatchUiServerCount() { return watchUiServerCount; }
    public void setWatchUiServerCount(int watchUiServerCount) { this.watchUiServerCount = watchUiServerCount; }
    public int getWatchUiCustomCount() { return watchUiCustomCount; }
    public void setWatchUiCustomCount(int watchUiCustomCount) { this.watchUiCustomCount = watchUiCustomCount; }
    public int getTemperatureType() { return temperatureType; }
    public void setTemperatureType(int temperatureType) { this.temperatureType = temperatureType; }
    public int getStressType() { return stressType; }
    public void setStressType(int stressType) { this.stressType = stressType; }
    public int getMusicStyle() { return musicStyle; }
    public void setMusicStyle(int musicStyle) { this.musicStyle = musicStyle; }
    public int getContactType() { return contactType; }
    public void setContactType(int contactType) { this.contactType = contactType; }
    @Override public String toString() { return "DeviceFunctionPackage3{" + "temperatureFunction=" + temperatureFunction + "," + "bloodGlucose=" + bloodGlucose + "," + "stressFunction=" + stressFunction + "," + "screenStyleFunction=" + screenStyleFunction + "," + "findDeviceByPhoneFunction=" + findDeviceByPhoneFunction + "," + "agpsFunction=" + agpsFunction + "," + "bloodGlucoseAdjusting=" + bloodGlucoseAdjusting + "," + "bloodGlucoseMultipleAdjusting=" + bloodGlucoseMultipleAdjusting + "," + "bloodGlucoseRiskAssessment=" + bloodGlucoseRiskAssessment + "," + "contactFunction=" + contactFunction + "," + "cpuType=" + cpuType + "," + "bigDataTranType=" + bigDataTranType + "," + "watchUiServerCount=" + watchUiServerCount + "," + "watchUiCustomCount=" + watchUiCustomCount + "," + "temperatureType=" + temperatureType + "," + "stressType=" + stressType + "," + "musicStyle=" + musicStyle + "," + "contactType=" + contactType + "," + "}"; }
}
