package com.example.blesdk.bean.function;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): RingWearHandBean, written from its callers.

public class RingWearHandBean {
    private boolean isRight;
    public boolean isRight() { return isRight; }
    public void setRight(boolean v) { isRight = v; }

}
