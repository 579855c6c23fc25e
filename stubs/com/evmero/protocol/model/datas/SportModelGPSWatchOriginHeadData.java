package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class SportModelGPSWatchOriginHeadData {
    private String date;
    private TimeData startTime;
    private int sportTime;
    private int sportType;
    private int stepCount;
    private double distance;
    private double calories;
    private int avgHeartRate;
    private int averRate;
    private int oxSportDuration;
    public SportModelGPSWatchOriginHeadData() {}
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public TimeData getStartTime() { return startTime; }
    public void setStartTime(TimeData startTime) { this.startTime = startTime; }
    public int getSportTime() { return sportTime; }
    public void setSportTime(int sportTime) { this.sportTime = sportTime; }
    public int getSportType() { return sportType; }
    public void setSportType(int sportType) { this.sportType = sportType; }
    public int getStepCount() { return stepCount; }
    public void setStepCount(int stepCount) { this.stepCount = stepCount; }
    public double getDistance() { return distance; }
    public void setDistance(double distance) { this.distance = distance; }
    public double getCalories() { return calories; }
    public void setCalories(double calories) { this.calories = calories; }
    public int getAvgHeartRate() { return avgHeartRate; }
    public void setAvgHeartRate(int avgHeartRate) { this.avgHeartRate = avgHeartRate; }
    public int getAverRate() { return averRate; }
    public void setAverRate(int averRate) { this.averRate = averRate; }
    public int getOxSportDuration() { return oxSportDuration; }
    public void setOxSportDuration(int oxSportDuration) { this.oxSportDuration = oxSportDuration; }
    @Override public String toString() { return "SportModelGPSWatchOriginHeadData{" + "date=" + date + "," + "startTime=" + startTime + "," + "sportTime=" + sportTime + "," + "sportType=" + sportType + "," + "stepCount=" + stepCount + "," + "distance=" + distance + "," + "calories=" + calories + "," + "avgHeartRate=" + avgHeartRate + "," + "averRate=" + averRate + "," + "oxSportDuration=" + oxSportDuration + "," + "}"; }
}
