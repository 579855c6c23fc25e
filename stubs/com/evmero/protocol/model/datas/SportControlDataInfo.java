package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class SportControlDataInfo {
    private int sportDuration;
    private int distance;
    private int calories;
    private int heartRate;
    private RunState runState;
    private SportOpCode opCode;
    public SportControlDataInfo() {}
    public int getSportDuration() { return sportDuration; }
    public void setSportDuration(int sportDuration) { this.sportDuration = sportDuration; }
    public int getDistance() { return distance; }
    public void setDistance(int distance) { this.distance = distance; }
    public int getCalories() { return calories; }
    public void setCalories(int calories) { this.calories = calories; }
    public int getHeartRate() { return heartRate; }
    public void setHeartRate(int heartRate) { this.heartRate = heartRate; }
    public RunState getRunState() { return runState; }
    public void setRunState(RunState runState) { this.runState = runState; }
    public SportOpCode getOpCode() { return opCode; }
    public void setOpCode(SportOpCode opCode) { this.opCode = opCode; }
    @Override public String toString() { return "SportControlDataInfo{" + "sportDuration=" + sportDuration + "," + "distance=" + distance + "," + "calories=" + calories + "," + "heartRate=" + heartRate + "," + "runState=" + runState + "," + "opCode=" + opCode + "," + "}"; }
}
