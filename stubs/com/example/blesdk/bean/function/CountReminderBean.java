package com.example.blesdk.bean.function;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): CountReminderBean, written from its callers.

public class CountReminderBean {
    private int interval;
    public int getInterval() { return interval; }
    public void setInterval(int v) { interval = v; }

}
