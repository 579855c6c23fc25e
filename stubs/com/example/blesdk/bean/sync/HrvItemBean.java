package com.example.blesdk.bean.sync;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): HrvItemBean, written from its callers.

public class HrvItemBean {
    private long timeMills;
    private int hrv;
    public long getTimeMills() { return timeMills; }
    public void setTimeMills(long v) { timeMills = v; }
    public int getHrv() { return hrv; }
    public void setHrv(int v) { hrv = v; }

}
