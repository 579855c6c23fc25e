package com.example.blesdk.bean.sync;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): BodyTempSyncBean, written from its callers.

public class BodyTempSyncBean {
    private String date;
    private long time;
    private java.util.List<BodyTempItemBean> items;
    public String getDate() { return date; }
    public void setDate(String v) { date = v; }
    public long getTime() { return time; }
    public void setTime(long v) { time = v; }
    public java.util.List<BodyTempItemBean> getItems() { return items; }
    public void setItems(java.util.List<BodyTempItemBean> v) { items = v; }

}
