package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class HRVOriginData {
    private String date;
    private TimeData mTime;
    private int hrvValue;
    private int hrvType;
    public HRVOriginData() {}
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public TimeData getmTime() { return mTime; }
    public void setmTime(TimeData mTime) { this.mTime = mTime; }
    public int getHrvValue() { return hrvValue; }
    public void setHrvValue(int hrvValue) { this.hrvValue = hrvValue; }
    public int getHrvType() { return hrvType; }
    public void setHrvType(int hrvType) { this.hrvType = hrvType; }
    @Override public String toString() { return "HRVOriginData{" + "date=" + date + "," + "mTime=" + mTime + "," + "hrvValue=" + hrvValue + "," + "hrvType=" + hrvType + "," + "}"; }
}
