package com.example.blesdk.bean.function;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): PowerBean, written from its callers.

public class PowerBean {
    private int power;
    public int getPower() { return power; }
    public void setPower(int v) { power = v; }

}
