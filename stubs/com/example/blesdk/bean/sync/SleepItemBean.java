package com.example.blesdk.bean.sync;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): SleepItemBean, written from its callers.

public class SleepItemBean {
    private int sleepType;
    private int len;
    public int getSleepType() { return sleepType; }
    public void setSleepType(int v) { sleepType = v; }
    public int getLen() { return len; }
    public void setLen(int v) { len = v; }

}
