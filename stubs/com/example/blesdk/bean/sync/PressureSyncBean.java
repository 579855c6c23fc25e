package com.example.blesdk.bean.sync;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): PressureSyncBean, written from its callers.

public class PressureSyncBean {
    private String date;
    private long time;
    private java.util.List<PressureItemBean> items;
    public String getDate() { return date; }
    public void setDate(String v) { date = v; }
    public long getTime() { return time; }
    public void setTime(long v) { time = v; }
    public java.util.List<PressureItemBean> getItems() { return items; }
    public void setItems(java.util.List<PressureItemBean> v) { items = v; }

}
