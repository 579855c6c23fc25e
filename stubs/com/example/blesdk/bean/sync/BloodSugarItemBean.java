package com.example.blesdk.bean.sync;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): BloodSugarItemBean, written from its callers.

public class BloodSugarItemBean {
    private long timeMills;
    private double sugar;
    public long getTimeMills() { return timeMills; }
    public void setTimeMills(long v) { timeMills = v; }
    public double getSugar() { return sugar; }
    public void setSugar(double v) { sugar = v; }

}
