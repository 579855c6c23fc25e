package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class MiniCheckupResultData {
    private int heartRate;
    private int bloodOxygen;
    private int stress;
    private int fatigue;
    private float bloodGlucose;
    private float bodyTemperature;
    private int systolicBloodPressure;
    private int diastolicBloodPressure;
    private int hrv;
    public MiniCheckupResultData() {}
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
    public int getSystolicBloodPressure() { return systolicBloodPressure; }
    public void setSystolicBloodPressure(int systolicBloodPressure) { this.systolicBloodPressure = systolicBloodPressure; }
    public int getDiastolicBloodPressure() { return diastolicBloodPressure; }
    public void setDiastolicBloodPressure(int diastolicBloodPressure) { this.diastolicBloodPressure = diastolicBloodPressure; }
    public int getHrv() { return hrv; }
    public void setHrv(int hrv) { this.hrv = hrv; }
    @Override public String toString() { return "MiniCheckupResultData{" + "heartRate=" + heartRate + "," + "bloodOxygen=" + bloodOxygen + "," + "stress=" + stress + "," + "fatigue=" + fatigue + "," + "bloodGlucose=" + bloodGlucose + "," + "bodyTemperature=" + bodyTemperature + "," + "systolicBloodPressure=" + systolicBloodPressure + "," + "diastolicBloodPressure=" + diastolicBloodPressure + "," + "hrv=" + hrv + "," + "}"; }
}
