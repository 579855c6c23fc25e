package com.evmero.protocol.model.settings;

import com.evmero.protocol.model.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
/** The device's personal settings as it reports them. */
public class CustomSettingData {
    private boolean metric = true;
    private boolean is24Hour = true;
    private EFunctionStatus autoHeartDetect = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus autoHrv = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus autoTemperatureDetect = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus metDetect = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus findPhoneUi = EFunctionStatus.UNSUPPORT;
    private ETemperatureUnit temperatureUnit = ETemperatureUnit.CELSIUS;
    private EBloodGlucoseUnit bloodGlucoseUnit = EBloodGlucoseUnit.mmol_l;
    private EUricAcidUnit uricAcidUnit = EUricAcidUnit.umol_L;
    private EBloodFatUnit bloodFatUnit = EBloodFatUnit.mmol_L;
    public CustomSettingData() {}
    public boolean isMetric() { return metric; }
    public void setMetric(boolean v) { metric = v; }
    public boolean isIs24Hour() { return is24Hour; }
    public void setIs24Hour(boolean v) { is24Hour = v; }
    public EFunctionStatus getAutoHeartDetect() { return autoHeartDetect; }
    public void setAutoHeartDetect(EFunctionStatus v) { autoHeartDetect = v; }
    public EFunctionStatus getAutoHrv() { return autoHrv; }
    public void setAutoHrv(EFunctionStatus v) { autoHrv = v; }
    public EFunctionStatus getAutoTemperatureDetect() { return autoTemperatureDetect; }
    public void setAutoTemperatureDetect(EFunctionStatus v) { autoTemperatureDetect = v; }
    public EFunctionStatus getMetDetect() { return metDetect; }
    public void setMetDetect(EFunctionStatus v) { metDetect = v; }
    public EFunctionStatus getFindPhoneUi() { return findPhoneUi; }
    public void setFindPhoneUi(EFunctionStatus v) { findPhoneUi = v; }
    public ETemperatureUnit getTemperatureUnit() { return temperatureUnit; }
    public void setTemperatureUnit(ETemperatureUnit v) { temperatureUnit = v; }
    public EBloodGlucoseUnit getBloodGlucoseUnit() { return bloodGlucoseUnit; }
    public void setBloodGlucoseUnit(EBloodGlucoseUnit v) { bloodGlucoseUnit = v; }
    public EUricAcidUnit getUricAcidUnit() { return uricAcidUnit; }
    public void setUricAcidUnit(EUricAcidUnit v) { uricAcidUnit = v; }
    public EBloodFatUnit getBloodFatUnit() { return bloodFatUnit; }
    public void setBloodFatUnit(EBloodFatUnit v) { bloodFatUnit = v; }
    @Override public String toString() {
        return "CustomSettingData{metric=" + metric + ", 24h=" + is24Hour + ", autoHeart=" + autoHeartDetect + ", autoHrv=" + autoHrv
            + ", autoTemp=" + autoTemperatureDetect + ", met=" + metDetect + ", findPhoneUi=" + findPhoneUi + ", tempUnit=" + temperatureUnit + "}";
    }
}
