package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class SportModelOriginItemData {
    private String date;
    private TimeData startTime;
    private int minute;
    private int rate;
    private int step;
    public SportModelOriginItemData() {}
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public TimeData getStartTime() { return startTime; }
    public void setStartTime(TimeData startTime) { this.startTime = startTime; }
    public int getMinute() { return minute; }
    public void setMinute(int minute) { this.minute = minute; }
    public int getRate() { return rate; }
    public void setRate(int rate) { this.rate = rate; }
    public int getStep() { return step; }
    public void setStep(int step) { this.step = step; }
    @Override public String toString() { return "SportModelOriginItemData{" + "date=" + date + "," + "startTime=" + startTime + "," + "minute=" + minute + "," + "rate=" + rate + "," + "step=" + step + "," + "}"; }
}
