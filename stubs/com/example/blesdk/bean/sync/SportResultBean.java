package com.example.blesdk.bean.sync;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): SportResultBean, written from its callers.

public class SportResultBean {
    private long startTime;
    private int exerciseTime;
    private int workModel;
    private long step;
    private long distance;
    private long calorie;
    private int averageHr;
    private String newSportHrs;
    private String pacePerKmList;
    public long getStartTime() { return startTime; }
    public void setStartTime(long v) { startTime = v; }
    public int getExerciseTime() { return exerciseTime; }
    public void setExerciseTime(int v) { exerciseTime = v; }
    public int getWorkModel() { return workModel; }
    public void setWorkModel(int v) { workModel = v; }
    public long getStep() { return step; }
    public void setStep(long v) { step = v; }
    public long getDistance() { return distance; }
    public void setDistance(long v) { distance = v; }
    public long getCalorie() { return calorie; }
    public void setCalorie(long v) { calorie = v; }
    public int getAverageHr() { return averageHr; }
    public void setAverageHr(int v) { averageHr = v; }
    public String getNewSportHrs() { return newSportHrs; }
    public void setNewSportHrs(String v) { newSportHrs = v; }
    public String getPacePerKmList() { return pacePerKmList; }
    public void setPacePerKmList(String v) { pacePerKmList = v; }

}
