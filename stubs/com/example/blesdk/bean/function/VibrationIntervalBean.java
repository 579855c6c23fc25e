package com.example.blesdk.bean.function;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): VibrationIntervalBean, written from its callers.

public class VibrationIntervalBean {
    private int interval;
    public int getInterval() { return interval; }
    public void setInterval(int v) { interval = v; }

}
