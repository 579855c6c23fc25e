package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class Spo2hOriginData {
    private String date;
    private TimeData mTime;
    private int oxygenValue;
    private int respirationRate;
    private int heartValue;
    public Spo2hOriginData() {}
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public TimeData getmTime() { return mTime; }
    public void setmTime(TimeData mTime) { this.mTime = mTime; }
    public int getOxygenValue() { return oxygenValue; }
    public void setOxygenValue(int oxygenValue) { this.oxygenValue = oxygenValue; }
    public int getRespirationRate() { return respirationRate; }
    public void setRespirationRate(int respirationRate) { this.respirationRate = respirationRate; }
    public int getHeartValue() { return heartValue; }
    public void setHeartValue(int heartValue) { this.heartValue = heartValue; }
    @Override public String toString() { return "Spo2hOriginData{" + "date=" + date + "," + "mTime=" + mTime + "," + "oxygenValue=" + oxygenValue + "," + "respirationRate=" + respirationRate + "," + "heartValue=" + heartValue + "," + "}"; }
}
