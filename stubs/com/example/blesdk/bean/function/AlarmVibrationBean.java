package com.example.blesdk.bean.function;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): AlarmVibrationBean, written from its callers.

public class AlarmVibrationBean {
    private int duration;
    public int getDuration() { return duration; }
    public void setDuration(int v) { duration = v; }

}
