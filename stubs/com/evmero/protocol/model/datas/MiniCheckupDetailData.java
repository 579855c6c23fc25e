package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class MiniCheckupDetailData {
    private int heartRate;
    private int bloodOxygen;
    private int stress;
    private int fatigue;
    private float bloodGlucose;
    private float bodyTemperature;
    private int hrv;
    private MiniCheckupSkinElectricity skinElectricity;
    private MiniCheckupBodyComponent bodyComponent;
    private MiniCheckupBloodComponent bloodComponent;
    private MiniCheckupBPAirPump bpAirPump;
    private MiniCheckupBPPhotoelectric bpPhotoelectric;
    public MiniCheckupDetailData() {}
    public int getHeartRate() { return heartRate; }
    public void setHeartRate(int heartRate) { this.heartRate = heartRate; }
    public int getBloodOxygen() { return bloodOxygen; }
    public void setBloodOxygen(int bloodOxygen) { this.bloodOxygen = bloodOxygen; }
    public int getStress() { return stress; }
    public void setStress(int stress) { this.stress = stress; }
    public int getFatigue() { return fatigue; }
    public void setFatigue(int fatigue) { this.fatigue = fatigue; }
    public float getBloodGlucose() { return bloodGlucose; }
    public void setBloodGlucose(float bloodGlucose) { this.bloodGlucose = bloodGlucose; }
    public float getBodyTemperature() { return bodyTemperature; }
    public void setBodyTemperature(float bodyTemperature) { this.bodyTemperature = bodyTemperature; }
    public int getHrv() { return hrv; }
    public void setHrv(int hrv) { this.hrv = hrv; }
    public MiniCheckupSkinElectricity getSkinElectricity() { return skinElectricity; }
    public void setSkinElectricity(MiniCheckupSkinElectricity skinElectricity) { this.skinElectricity = skinElectricity; }
    public MiniCheckupBodyComponent getBodyComponent() { return bodyComponent; }
    public void setBodyComponent(MiniCheckupBodyComponent bodyComponent) { this.bodyComponent = bodyComponent; }
    public MiniCheckupBloodComponent getBloodComponent() { return bloodComponent; }
    public void setBloodComponent(MiniCheckupBloodComponent bloodComponent) { this.bloodComponent = bloodComponent; }
    public MiniCheckupBPAirPump getBpAirPump() { return bpAirPump; }
    public void setBpAirPump(MiniCheckupBPAirPump bpAirPump) { this.bpAirPump = bpAirPump; }
    public MiniCheckupBPPhotoelectric getBpPhotoelectric() { return bpPhotoelectric; }
    public void setBpPhotoelectric(MiniCheckupBPPhotoelectric bpPhotoelectric) { this.bpPhotoelectric = bpPhotoelectric; }
    @Override public String toString() { return "MiniCheckupDetailData{" + "heartRate=" + heartRate + "," + "bloodOxygen=" + bloodOxygen + "," + "stress=" + stress + "," + "fatigue=" + fatigue + "," + "bloodGlucose=" + bloodGlucose + "," + "bodyTemperature=" + bodyTemperature + "," + "hrv=" + hrv + "," + "skinElectricity=" + skinElectricity + "," + "bodyComponent=" + bodyComponent + "," + "bloodComponent=" + bloodComponent + "," + "bpAirPump=" + bpAirPump + "," + "bpPhotoelectric=" + bpPhotoelectric + "," + "}"; }
}
