package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class OriginData3 {
    private String date;
    private TimeData mTime;
    private int[] ppgs;
    private int[] oxygens;
    private int[] resRates;
    private int stepValue;
    private int sportValue;
    private int highValue;
    private int lowValue;
    private double temperature;
    private float bloodGlucose;
    private int rateValue;
    public OriginData3() {}
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public TimeData getmTime() { return mTime; }
    public void setmTime(TimeData mTime) { this.mTime = mTime; }
    public int[] getPpgs() { return ppgs; }
    public void setPpgs(int[] ppgs) { this.ppgs = ppgs; }
    public int[] getOxygens() { return oxygens; }
    public void setOxygens(int[] oxygens) { this.oxygens = oxygens; }
    public int[] getResRates() { return resRates; }
    public void setResRates(int[] resRates) { this.resRates = resRates; }
    public int getStepValue() { return stepValue; }
    public void setStepValue(int stepValue) { this.stepValue = stepValue; }
    public int getSportValue() { return sportValue; }
    public void setSportValue(int sportValue) { this.sportValue = sportValue; }
    public int getHighValue() { return highValue; }
    public void setHighValue(int highValue) { this.highValue = highValue; }
    public int getLowValue() { return lowValue; }
    public void setLowValue(int lowValue) { this.lowValue = lowValue; }
    public double getTemperature() { return temperature; }
    public void setTemperature(double temperature) { this.temperature = temperature; }
    public float getBloodGlucose() { return bloodGlucose; }
    public void setBloodGlucose(float bloodGlucose) { this.bloodGlucose = bloodGlucose; }
    public int getRateValue() { return rateValue; }
    public void setRateValue(int rateValue) { this.rateValue = rateValue; }
    @Override public String toString() { return "OriginData3{" + "date=" + date + "," + "mTime=" + mTime + "," + "ppgs=" + ppgs + "," + "oxygens=" + oxygens + "," + "resRates=" + resRates + "," + "stepValue=" + stepValue + "," + "sportValue=" + sportValue + "," + "highValue=" + highValue + "," + "lowValue=" + lowValue + "," + "temperature=" + temperature + "," + "bloodGlucose=" + bloodGlucose + "," + "rateValue=" + rateValue + "," + "}"; }
}
