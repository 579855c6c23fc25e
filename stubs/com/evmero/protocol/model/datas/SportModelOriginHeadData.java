package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class SportModelOriginHeadData {
    private String date;
    private TimeData startTime;
    private TimeData stopTime;
    private int sportTime;
    private int sportDuration;
    private int sportType;
    private int stepCount;
    private double distance;
    private double kcals;
    private int averRate;
    private int oxsporttimes;
    public SportModelOriginHeadData() {}
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public TimeData getStartTime() { return startTime; }
    public void setStartTime(TimeData startTime) { this.startTime = startTime; }
    public TimeData getStopTime() { return stopTime; }
    public void setStopTime(TimeData stopTime) { this.stopTime = stopTime; }
    public int getSportTime() { return sportTime; }
    public void setSportTime(int sportTime) { this.sportTime = sportTime; }
    public int getSportDuration() { return sportDuration; }
    public void setSportDuration(int sportDuration) { this.sportDuration = sportDuration; }
    public int getSportType() { return sportType; }
    public void setSportType(int sportType) { this.sportType = sportType; }
    public int getStepCount() { return stepCount; }
    public void setStepCount(int stepCount) { this.stepCount = stepCount; }
    public double getDistance() { return distance; }
    public void setDistance(double distance) { this.distance = distance; }
    public double getKcals() { return kcals; }
    public void setKcals(double kcals) { this.kcals = kcals; }
    public int getAverRate() { return averRate; }
    public void setAverRate(int averRate) { this.averRate = averRate; }
    public int getOxsporttimes() { return oxsporttimes; }
    public void setOxsporttimes(int oxsporttimes) { this.oxsporttimes = oxsporttimes; }
    @Override public String toString() { return "SportModelOriginHeadData{" + "date=" + date + "," + "startTime=" + startTime + "," + "stopTime=" + stopTime + "," + "sportTime=" + sportTime + "," + "sportDuration=" + sportDuration + "," + "sportType=" + sportType + "," + "stepCount=" + stepCount + "," + "distance=" + distance + "," + "kcals=" + kcals + "," + "averRate=" + averRate + "," + "oxsporttimes=" + oxsporttimes + "," + "}"; }
}
