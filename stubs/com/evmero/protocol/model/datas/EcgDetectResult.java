package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class EcgDetectResult {
    private int[] filterSignals;
    private int[] originSign;
    private int[] powers;
    private TimeData timeBean;
    private int drawfrequency;
    private int frequency;
    private int[] diseaseResult;
    private int aveHeart;
    private int aveHrv;
    private int aveResRate;
    private int aveQT;
    private int duration;
    private int leadSign;
    private int[] detectHeart;
    private int[] detectHrv;
    private int[] detectQT;
    private boolean success;
    public EcgDetectResult() {}
    public int[] getFilterSignals() { return filterSignals; }
    public void setFilterSignals(int[] filterSignals) { this.filterSignals = filterSignals; }
    public int[] getOriginSign() { return originSign; }
    public void setOriginSign(int[] originSign) { this.originSign = originSign; }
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
    public int getAveHeart() { return aveHeart; }
    public void setAveHeart(int aveHeart) { this.aveHeart = aveHeart; }
    public int getAveHrv() { return aveHrv; }
    public void setAveHrv(int aveHrv) { this.aveHrv = aveHrv; }
    public int getAveResRate() { return aveResRate; }
    public void setAveResRate(int aveResRate) { this.aveResRate = aveResRate; }
    public int getAveQT() { return aveQT; }
    public void setAveQT(int aveQT) { this.aveQT = aveQT; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public int getLeadSign() { return leadSign; }
    public void setLeadSign(int leadSign) { this.leadSign = leadSign; }
    public int[] getDetectHeart() { return detectHeart; }
    public void setDetectHeart(int[] detectHeart) { this.detectHeart = detectHeart; }
    public int[] getDetectHrv() { return detectHrv; }
    public void setDetectHrv(int[] detectHrv) { this.detectHrv = detectHrv; }
    public int[] getDetectQT() { return detectQT; }
    public void setDetectQT(int[] detectQT) { this.detectQT = detectQT; }
    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    @Override public String toString() { return "EcgDetectResult{" + "filterSignals=" + filterSignals + "," + "originSign=" + originSign + "," + "powers=" + powers + "," + "timeBean=" + timeBean + "," + "drawfrequency=" + drawfrequency + "," + "frequency=" + frequency + "," + "diseaseResult=" + diseaseResult + "," + "aveHeart=" + aveHeart + "," + "aveHrv=" + aveHrv + "," + "aveResRate=" + aveResRate + "," + "aveQT=" + aveQT + "," + "duration=" + duration + "," + "leadSign=" + leadSign + "," + "detectHeart=" + detectHeart + "," + "detectHrv=" + detectHrv + "," + "detectQT=" + detectQT + "," + "success=" + success + "," + "}"; }
}
