package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class HalfHourRateData {
    private String date;
    private TimeData time;
    private int rateValue;
    public HalfHourRateData() {}
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public TimeData getTime() { return time; }
    public void setTime(TimeData time) { this.time = time; }
    public int getRateValue() { return rateValue; }
    public void setRateValue(int rateValue) { this.rateValue = rateValue; }
    @Override public String toString() { return "HalfHourRateData{" + "date=" + date + "," + "time=" + time + "," + "rateValue=" + rateValue + "," + "}"; }
}
