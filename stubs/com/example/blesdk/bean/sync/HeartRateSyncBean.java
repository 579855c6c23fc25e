package com.example.blesdk.bean.sync;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): HeartRateSyncBean, written from its callers.

public class HeartRateSyncBean {
    private String date;
    private long time;
    private java.util.List<HeartRateItemBean> items;
    public String getDate() { return date; }
    public void setDate(String v) { date = v; }
    public long getTime() { return time; }
    public void setTime(long v) { time = v; }
    public java.util.List<HeartRateItemBean> getItems() { return items; }
    public void setItems(java.util.List<HeartRateItemBean> v) { items = v; }

}
