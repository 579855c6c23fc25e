package com.example.blesdk.bean.sync;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): PressureItemBean, written from its callers.

public class PressureItemBean {
    private long timeMills;
    private int pressure;
    public long getTimeMills() { return timeMills; }
    public void setTimeMills(long v) { timeMills = v; }
    public int getPressure() { return pressure; }
    public void setPressure(int v) { pressure = v; }

}
