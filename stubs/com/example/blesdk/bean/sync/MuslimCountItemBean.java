package com.example.blesdk.bean.sync;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): MuslimCountItemBean, written from its callers.

public class MuslimCountItemBean {
    private long timeMills;
    private int count;
    public long getTimeMills() { return timeMills; }
    public void setTimeMills(long v) { timeMills = v; }
    public int getCount() { return count; }
    public void setCount(int v) { count = v; }

}
