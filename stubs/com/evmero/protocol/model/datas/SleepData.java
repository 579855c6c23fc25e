package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class SleepData {
    private String date;
    private TimeData sleepDown;
    private TimeData sleepUp;
    private int allSleepTime;
    private int deepSleepTime;
    private int lowSleepTime;
    private int sleepQulity;
    private int wakeCount;
    private String sleepLine;
    public SleepData() {}
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public TimeData getSleepDown() { return sleepDown; }
    public void setSleepDown(TimeData sleepDown) { this.sleepDown = sleepDown; }
    public TimeData getSleepUp() { return sleepUp; }
    public void setSleepUp(TimeData sleepUp) { this.sleepUp = sleepUp; }
    public int getAllSleepTime() { return allSleepTime; }
    public void setAllSleepTime(int allSleepTime) { this.allSleepTime = allSleepTime; }
    public int getDeepSleepTime() { return deepSleepTime; }
    public void setDeepSleepTime(int deepSleepTime) { this.deepSleepTime = deepSleepTime; }
    public int getLowSleepTime() { return lowSleepTime; }
    public void setLowSleepTime(int lowSleepTime) { this.lowSleepTime = lowSleepTime; }
    public int getSleepQulity() { return sleepQulity; }
    public void setSleepQulity(int sleepQulity) { this.sleepQulity = sleepQulity; }
    public int getWakeCount() { return wakeCount; }
    public void setWakeCount(int wakeCount) { this.wakeCount = wakeCount; }
    public String getSleepLine() { return sleepLine; }
    public void setSleepLine(String sleepLine) { this.sleepLine = sleepLine; }
    @Override public String toString() { return "SleepData{" + "date=" + date + "," + "sleepDown=" + sleepDown + "," + "sleepUp=" + sleepUp + "," + "allSleepTime=" + allSleepTime + "," + "deepSleepTime=" + deepSleepTime + "," + "lowSleepTime=" + lowSleepTime + "," + "sleepQulity=" + sleepQulity + "," + "wakeCount=" + wakeCount + "," + "sleepLine=" + sleepLine + "," + "}"; }
}
