package com.example.blesdk.bean.sync;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): StepSyncBean, written from its callers.

public class StepSyncBean {
    private String date;
    private long time;
    private int activityDataInterval;
    private int totalSteps;
    private int totalCalorie;
    private int totalDistance;
    private int itemCount;
    private java.util.List<StepItemBean> items;
    public String getDate() { return date; }
    public void setDate(String v) { date = v; }
    public long getTime() { return time; }
    public void setTime(long v) { time = v; }
    public int getActivityDataInterval() { return activityDataInterval; }
    public void setActivityDataInterval(int v) { activityDataInterval = v; }
    public int getTotalSteps() { return totalSteps; }
    public void setTotalSteps(int v) { totalSteps = v; }
    public int getTotalCalorie() { return totalCalorie; }
    public void setTotalCalorie(int v) { totalCalorie = v; }
    public int getTotalDistance() { return totalDistance; }
    public void setTotalDistance(int v) { totalDistance = v; }
    public int getItemCount() { return itemCount; }
    public void setItemCount(int v) { itemCount = v; }
    public java.util.List<StepItemBean> getItems() { return items; }
    public void setItems(java.util.List<StepItemBean> v) { items = v; }

}
