package com.example.blesdk.bean.function;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): FactoryInBean, written from its callers.

public class FactoryInBean {
    private int mode;
    public int getMode() { return mode; }
    public void setMode(int v) { mode = v; }

}
