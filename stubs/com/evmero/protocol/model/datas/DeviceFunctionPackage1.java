/*
 * Holds device capability flags, each starting as EFunctionStatus.UNSUPPORT, so any flag no setter
 * touches reads as unsupported rather than null. The two int type fields start at 0. Every getter
 * returns only what the matching setter last stored, with no flag depending on another.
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
public class DeviceFunctionPackage1 {
    private EFunctionStatus heartRateDetect = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus spo2H = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus bloodPressure = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus fatigue = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus ambulatoryBPAdjustment = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus alarm = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus textAlarm = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus drinking = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus sedentaryRemind = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus heartRateWarning = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus weChatSport = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus camera = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus spo2HAdjustment = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus spo2HBreathBreak = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus spo2HValueZero = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus spo2hShow = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus women = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus newCalcSport = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus screenLight = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus nightTurnSetting = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus healthRemind = EFunctionStatus.UNSUPPORT;
    private int spo2hType;
    private int skinType;
    public DeviceFunctionPackage1() {}
    public EFunctionStatus getHeartRateDetect() { return heartRateDetect; }
    public void setHeartRateDetect(EFunctionStatus heartRateDetect) { this.heartRateDetect = heartRateDetect; }
    public EFunctionStatus getSpo2H() { return spo2H; }
    public void setSpo2H(EFunctionStatus spo2H) { this.spo2H = spo2H; }
    public EFunctionStatus getBloodPressure() { return bloodPressure; }
    public void setBloodPressure(EFunctionStatus bloodPressure) { this.bloodPressure = bloodPressure; }
    public EFunctionStatus getFatigue() { return fatigue; }
    public void setFatigue(EFunctionStatus fatigue) { this.fatigue = fatigue; }
    public EFunctionStatus getAmbulatoryBPAdjustment() { return ambulatoryBPAdjustment; }
    public void setAmbulatoryBPAdjustment(EFunctionStatus ambulatoryBPAdjustment) { this.ambulatoryBPAdjustment = ambulatoryBPAdjustment; }
    public EFunctionStatus getAlarm() { return alarm; }
    public void setAlarm(EFunctionStatus alarm) { this.alarm = alarm; }
    public EFunctionStatus getTextAlarm() { return textAlarm; }
    public void setTextAlarm(EFunctionStatus textAlarm) { this.textAlarm = textAlarm; }
    public EFunctionStatus getDrinking() { return drinking; }
    public void setDrinking(EFunctionStatus drinking) { this.drinking = drinking; }
    public EFunctionStatus getSedentaryRemind() { return sedentaryRemind; }
    public void setSedentaryRemind(EFunctionStatus sedentaryRemind) { this.sedentaryRemind = sedentaryRemind; }
    public EFunctionStatus getHeartRateWarning() { return heartRateWarning; }
    public void setHeartRateWarning(EFunctionStatus heartRateWarning) { this.heartRateWarning = heartRateWarning; }
    public EFunctionStatus getWeChatSport() { return weChatSport; }
    public void setWeChatSport(EFunctionStatus weChatSport) { this.weChatSport = weChatSport; }
    public EFunctionStatus getCamera() { return camera; }
    public void setCamera(EFunctionStatus camera) { this.camera = camera; }
    public EFunctionStatus getSpo2HAdjustment() { return spo2HAdjustment; }
    public void setSpo2HAdjustment(EFunctionStatus spo2HAdjustment) { this.spo2HAdjustment = spo2HAdjustment; }
    public EFunctionStatus getSpo2HBreathBreak() { return spo2HBreathBreak; }
    public void setSpo2HBreathBreak(EFunctionStatus spo2HBreathBreak) { this.spo2HBreathBreak = spo2HBreathBreak; }
    public EFunctionStatus getSpo2HValueZero() { return spo2HValueZero; }
    public void setSpo2HValueZero(EFunctionStatus spo2HValueZero) { this.spo2HValueZero = spo2HValueZero; }
    public EFunctionStatus getSpo2hShow() { return spo2hShow; }
    public void setSpo2hShow(EFunctionStatus spo2hShow) { this.spo2hShow = spo2hShow; }
    public EFunctionStatus getWomen() { return women; }
    public void setWomen(EFunctionStatus women) { this.women = women; }
    public EFunctionStatus getNewCalcSport() { return newCalcSport; }
    public void setNewCalcSport(EFunctionStatus newCalcSport) { this.newCalcSport = newCalcSport; }
    public EFunctionStatus getScreenLight() { return screenLight; }
    public void setScreenLight(EFunctionStatus screenLight) { this.screenLight = screenLight; }
    public EFunctionStatus getNightTurnSetting() { return nightTurnSetting; }
    public void setNightTurnSetting(EFunctionStatus nightTurnSetting) { this.nightTurnSetting = nightTurnSetting; }
    public EFunctionStatus getHealthRemind() { return healthRemind; }
    public void setHealthRemind(EFunctionStatus healthRemind) { this.healthRemind = healthRemind; }
    public int getSpo2hType() { return spo2hType; }
    public void setSpo2hType(int spo2hType) { this.spo2hType = spo2hType; }
    public int getSkinType() { return skinType; }
    public void setSkinType(int skinType) { this.skinType = skinType; }
    @Override public String toString() { return "DeviceFunctionPackage1{" + "heartRateDetect=" + heartRateDetect + "," + "spo2H=" + spo2H + "," + "bloodPressure=" + bloodPressure + "," + "fatigue=" + fatigue + "," + "ambulatoryBPAdjustment=" + ambulatoryBPAdjustment + "," + "alarm=" + alarm + "," + "textAlarm=" + textAlarm + "," + "drinking=" + drinking + "," + "sedentaryRemind=" + sedentaryRemind + "," + "heartRateWarning=" + heartRateWarning + "," + "weChatSport=" + weChatSport + "," + "camera=" + camera + "," + "spo2HAdjustment=" + spo2HAdjustment + "," + "spo2HBreathBreak=" + spo2HBreathBreak + "," + "spo2HValueZero=" + spo2HValueZero + "," + "spo2hShow=" + spo2hShow + "," + "women=" + women + "," + "newCalcSport=" + newCalcSport + "," + "screenLight=" + screenLight + "," + "nightTurnSetting=" + nightTurnSetting + "," + "healthRemind=" + healthRemind + "," + "spo2hType=" + spo2hType + "," + "skinType=" + skinType + "," + "}"; }
}
