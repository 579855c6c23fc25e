package com.example.blesdk.bean.function;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): BrightVibrationBean, written from its callers.

public class BrightVibrationBean {
    private int level;
    private int count;
    public int getLevel() { return level; }
    public void setLevel(int v) { level = v; }
    public int getCount() { return count; }
    public void setCount(int v) { count = v; }

}
