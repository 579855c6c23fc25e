package com.example.blesdk.bean.sync;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): BreatheItemBean, written from its callers.

public class BreatheItemBean {
    private long timeMills;
    private int breathe;
    public long getTimeMills() { return timeMills; }
    public void setTimeMills(long v) { timeMills = v; }
    public int getBreathe() { return breathe; }
    public void setBreathe(int v) { breathe = v; }

}
