package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class HalfHourSportData {
    private String date;
    private TimeData time;
    private int stepValue;
    private double disValue;
    private double calValue;
    private int sportValue;
    public HalfHourSportData() {}
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public TimeData getTime() { return time; }
    public void setTime(TimeData time) { this.time = time; }
    public int getStepValue() { return stepValue; }
    public void setStepValue(int stepValue) { this.stepValue = stepValue; }
    public double getDisValue() { return disValue; }
    public void setDisValue(double disValue) { this.disValue = disValue; }
    public double getCalValue() { return calValue; }
    public void setCalValue(double calValue) { this.calValue = calValue; }
    public int getSportValue() { return sportValue; }
    public void setSportValue(int sportValue) { this.sportValue = sportValue; }
    @Override public String toString() { return "HalfHourSportData{" + "date=" + date + "," + "time=" + time + "," + "stepValue=" + stepValue + "," + "disValue=" + disValue + "," + "calValue=" + calValue + "," + "sportValue=" + sportValue + "," + "}"; }
}
