package com.example.blesdk.bean.sync;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): HeartRateItemBean, written from its callers.

public class HeartRateItemBean {
    private long timeMills;
    private int hr;
    public long getTimeMills() { return timeMills; }
    public void setTimeMills(long v) { timeMills = v; }
    public int getHr() { return hr; }
    public void setHr(int v) { hr = v; }

}
