package com.example.blesdk.bean.sync;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): JLStepSyncBean, written from its callers.

public class JLStepSyncBean {
    private String date;
    private long time;
    private int steps;
    private int calorie;
    private int distance;
    public String getDate() { return date; }
    public void setDate(String v) { date = v; }
    public long getTime() { return time; }
    public void setTime(long v) { time = v; }
    public int getSteps() { return steps; }
    public void setSteps(int v) { steps = v; }
    public int getCalorie() { return calorie; }
    public void setCalorie(int v) { calorie = v; }
    public int getDistance() { return distance; }
    public void setDistance(int v) { distance = v; }

}
