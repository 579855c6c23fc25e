package com.example.blesdk.bean.sync;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): BloodPressItemBean, written from its callers.

public class BloodPressItemBean {
    private long timeMills;
    private double sp;
    private double dp;
    public long getTimeMills() { return timeMills; }
    public void setTimeMills(long v) { timeMills = v; }
    public double getSp() { return sp; }
    public void setSp(double v) { sp = v; }
    public double getDp() { return dp; }
    public void setDp(double v) { dp = v; }

}
