package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class EcgDiagnosis {
    private int[] filterSignals;
    private int[] powers;
    private TimeData timeBean;
    private int drawfrequency;
    private int frequency;
    private int[] diseaseResult;
    private int diseaseRisk;
    private int heartRate;
    private int hrv;
    private int respRate;
    private int qtTime;
    private int duration;
    private int leadOffType;
    private int[] detectHeart;
    private int[] detectHrv;
    private int[] detectQT;
    private int diseaseSdnn;
    private int diseaseRmssd;
    private int qrsAmp;
    private int qrsTime;
    private int stMeanAmp;
    private int myocarditisRisk;
    private int chdRisk;
    private int angioscleroticRisk;
    private int pressureIndex;
    private int fatigueIndex;
    private boolean success;
    public EcgDiagnosis() {}
    public int[] getFilterSignals() { return filterSignals; }
    public void setFilterSignals(int[] filterSignals) { this.filterSignals = filterSignals; }
    public int[] getPowers() { return powers; }
    public void setPowers(int[] powers) { this.powers = powers; }
    public TimeData getTimeBean() { return timeBean; }
    public void setTimeBean(TimeData timeBean) { this.timeBean = timeBean; }
    public int getDrawfrequency() { return drawfrequency; }
    public void setDrawfrequency(int drawfrequency) { this.drawfrequency = drawfrequency; }
    public int getFrequency() { return frequency; }
    public void setFrequency(int frequency) { this.frequency = frequency; }
    public int[] getDiseaseResult() { return diseaseResult; }
    public void setDiseaseResult(int[] diseaseResult) { this.diseaseResult = diseaseResult; }
    public int getDiseaseRisk() { return diseaseRisk; }
    public void setDiseaseRisk(int diseaseRisk) { this.diseaseRisk = diseaseRisk; }
    public int getHeartRate() { return heartRate; }
    public void setHeartRate(int heartRate) { this.heartRate = heartRate; }
    public int getHrv() { return hrv; }
    public void setHrv(int hrv) { this.hrv = hrv; }
    public int getRespRate() { return respRate; }
    public void setRespRate(int respRate) { this.respRate = respRate; }
    public int getQtTime() { return qtTime; }
    public void setQtTime(int qtTime) { this.qtTime = qtTime; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public int getLeadOffType() { return leadOffType; }
    public void setLeadOffType(int leadOffType) { this.leadOffType = leadOffType; }
    public int[] getDetectHeart() { return detectHeart; }
    public void setDetectHeart(int[] detectHeart) { this.detectHeart = detectHeart; }
    public int[] getDetectHrv() { return detectHrv; }
    public void setDetectHrv(int[] detectHrv) { this.detectHrv = detectHrv; }
    public int[] getDetectQT() { return detectQT; }
    public void setDetectQT(int[] detectQT) { this.detectQT = detectQT; }
    public int getDiseaseSdnn() { return diseaseSdnn; }
    public void setDiseaseSdnn(int diseaseSdnn) { this.diseaseSdnn = diseaseSdnn; }
    public int getDiseaseRmssd() { return diseaseRmssd; }
    public void setDiseaseRmssd(int diseaseRmssd) { this.diseaseRmssd = diseaseRmssd; }
    public int getQrsAmp() { return qrsAmp; }
    public void setQrsAmp(int qrsAmp) { this.qrsAmp = qrsAmp; }
    public int getQrsTime() { return qrsTime; }
    public void setQrsTime(int qrsTime) { this.qrsTime = qrsTime; }
    public int getStMeanAmp() { return stMeanAmp; }
    public void setStMeanAmp(int stMeanAmp) { this.stMeanAmp = stMeanAmp; }
    public int getMyocarditisRisk() { return myocarditisRisk; }
    public void setMyocarditisRisk(int myocarditisRisk) { this.myocarditisRisk = myocarditisRisk; }
    public int getChdRisk() { return chdRisk; }
    public void setChdRisk(int chdRisk) { this.chdRisk = chdRisk; }
    public int getAngioscleroticRisk() { return angioscleroticRisk; }
    public void setAngioscleroticRisk(int angioscleroticRisk) { this.angioscleroticRisk = angioscleroticRisk; }
    public int getPressureIndex() { return pressureIndex; }
    public void setPressureIndex(int pressureIndex) { this.pressureIndex = pressureIndex; }
    public int getFatigueIndex() { return fatigueIndex; }
    public void setFatigueIndex(int fatigueIndex) { this.fatigueIndex = fatigueIndex; }
    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    @Override public String toString() { return "EcgDiagnosis{" + "filterSignals=" + filterSignals + "," + "powers=" + powers + "," + "timeBean=" + timeBean + "," + "drawfrequency=" + drawfrequency + "," + "frequency=" + frequency + "," + "diseaseResult=" + diseaseResult + "," + "diseaseRisk=" + diseaseRisk + "," + "heartRate=" + heartRate + "," + "hrv=" + hrv + "," + "respRate=" + respRate + "," + "qtTime=" + qtTime + "," + "duration=" + duration + "," + "leadOffType=" + leadOffType + "," + "detectHeart=" + detectHeart + "," + "detectHrv=" + detectHrv + "," + "detectQT=" + detectQT + "," + "diseaseSdnn=" + diseaseSdnn + "," + "diseaseRmssd=" + diseaseRmssd + "," + "qrsAmp=" + qrsAmp + "," + "qrsTime=" + qrsTime + "," + "stMeanAmp=" + stMeanAmp + "," + "myocarditisRisk=" + myocarditisRisk + "," + "chdRisk=" + chdRisk + "," + "angioscleroticRisk=" + angioscleroticRisk + "," + "pressureIndex=" + pressureIndex + "," + "fatigueIndex=" + fatigueIndex + "," + "success=" + success + "," + "}"; }
}
