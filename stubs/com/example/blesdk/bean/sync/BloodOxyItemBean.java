package com.example.blesdk.bean.sync;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): BloodOxyItemBean, written from its callers.

public class BloodOxyItemBean {
    private long timeMills;
    private int bloodOxy;
    public long getTimeMills() { return timeMills; }
    public void setTimeMills(long v) { timeMills = v; }
    public int getBloodOxy() { return bloodOxy; }
    public void setBloodOxy(int v) { bloodOxy = v; }

}
