package com.example.blesdk.bean.sync;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): SportDataPushBean, written from its callers.

public class SportDataPushBean {
    private Integer tActivityTime;
    private Integer tActivitySteps;
    private Integer tActivityDistance;
    private Integer tActivityCalorie;
    private Integer tActivityHr;
    public Integer getTActivityTime() { return tActivityTime; }
    public void setTActivityTime(Integer v) { tActivityTime = v; }
    public Integer getTActivitySteps() { return tActivitySteps; }
    public void setTActivitySteps(Integer v) { tActivitySteps = v; }
    public Integer getTActivityDistance() { return tActivityDistance; }
    public void setTActivityDistance(Integer v) { tActivityDistance = v; }
    public Integer getTActivityCalorie() { return tActivityCalorie; }
    public void setTActivityCalorie(Integer v) { tActivityCalorie = v; }
    public Integer getTActivityHr() { return tActivityHr; }
    public void setTActivityHr(Integer v) { tActivityHr = v; }

}
