package com.evmero.protocol.model.settings;

import com.evmero.protocol.model.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
/** Personal settings the app writes to the device (changeCustomSetting). */
public class CustomSetting {
    public final boolean haveMetricSystem, isMetric, is24Hour, isOpenAutoHeartDetect, isOpenAutoBpDetect;
    public final EFunctionStatus sportOverRemain, voiceBpHeart, findPhoneUi, secondsWatch, lowSpo2hRemain, skinOpen, autoIncall, autoHrv, disconnectRemind;
    private ETemperatureUnit temperatureUnit = ETemperatureUnit.NONE;
    private EFunctionStatus isOpenAutoTemperatureDetect = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus metDetect = EFunctionStatus.UNSUPPORT;
    public CustomSetting(boolean haveMetricSystem, boolean isMetric, boolean is24Hour, boolean isOpenAutoHeartDetect, boolean isOpenAutoBpDetect,
                         EFunctionStatus sportOverRemain, EFunctionStatus voiceBpHeart, EFunctionStatus findPhoneUi, EFunctionStatus secondsWatch,
                         EFunctionStatus lowSpo2hRemain, EFunctionStatus skinOpen, EFunctionStatus autoIncall, EFunctionStatus autoHrv, EFunctionStatus disconnectRemind) {
        this.haveMetricSystem = haveMetricSystem; this.isMetric = isMetric; this.is24Hour = is24Hour;
        this.isOpenAutoHeartDetect = isOpenAutoHeartDetect; this.isOpenAutoBpDetect = isOpenAutoBpDetect;
        this.sportOverRemain = sportOverRemain; this.voiceBpHeart = voiceBpHeart; this.findPhoneUi = findPhoneUi; this.secondsWatch = secondsWatch;
        this.lowSpo2hRemain = lowSpo2hRemain; this.skinOpen = skinOpen; this.autoIncall = autoIncall; this.autoHrv = autoHrv; this.disconnectRemind = disconnectRemind;
    }
    public ETemperatureUnit getTemperatureUnit() { return temperatureUnit; }
    public void setTemperatureUnit(ETemperatureUnit unit) { temperatureUnit = unit; }
    public EFunctionStatus getIsOpenAutoTemperatureDetect() { return isOpenAutoTemperatureDetect; }
    public void setIsOpenAutoTemperatureDetect(EFunctionStatus s) { isOpenAutoTemperatureDetect = s; }
    public EFunctionStatus getMETDetect() { return metDetect; }
    public void setMETDetect(EFunctionStatus s) { metDetect = s; }
}
