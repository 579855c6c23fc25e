package com.example.blesdk.bean.sync;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): SleepSyncBean, written from its callers.

public class SleepSyncBean {
    private String date;
    private long time;
    private long asleepTime;
    private long awakeTime;
    private long totalSleepTime;
    private java.util.List<SleepItemBean> items;
    public String getDate() { return date; }
    public void setDate(String v) { date = v; }
    public long getTime() { return time; }
    public void setTime(long v) { time = v; }
    public long getAsleepTime() { return asleepTime; }
    public void setAsleepTime(long v) { asleepTime = v; }
    public long getAwakeTime() { return awakeTime; }
    public void setAwakeTime(long v) { awakeTime = v; }
    public long getTotalSleepTime() { return totalSleepTime; }
    public void setTotalSleepTime(long v) { totalSleepTime = v; }
    public java.util.List<SleepItemBean> getItems() { return items; }
    public void setItems(java.util.List<SleepItemBean> v) { items = v; }

}
