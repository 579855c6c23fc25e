package com.example.blesdk.bean.sync;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): BodyTempItemBean, written from its callers.

public class BodyTempItemBean {
    private long timeMills;
    private int temp;
    public long getTimeMills() { return timeMills; }
    public void setTimeMills(long v) { timeMills = v; }
    public int getTemp() { return temp; }
    public void setTemp(int v) { temp = v; }

}
