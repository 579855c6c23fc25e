package com.example.blesdk.bean.sync;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): StepItemBean, written from its callers.

public class StepItemBean {
    private int index;
    private long timestamp;
    private int steps;
    private int calorie;
    private int distance;
    public int getIndex() { return index; }
    public void setIndex(int v) { index = v; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long v) { timestamp = v; }
    public int getSteps() { return steps; }
    public void setSteps(int v) { steps = v; }
    public int getCalorie() { return calorie; }
    public void setCalorie(int v) { calorie = v; }
    public int getDistance() { return distance; }
    public void setDistance(int v) { distance = v; }

}
