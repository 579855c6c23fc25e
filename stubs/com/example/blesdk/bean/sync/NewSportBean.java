package com.example.blesdk.bean.sync;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): NewSportBean, written from its callers.

public class NewSportBean {
    private com.example.blesdk.utils.BleActivityMode mode;
    private com.example.blesdk.utils.WorkoutControlType status;
    public com.example.blesdk.utils.BleActivityMode getMode() { return mode; }
    public void setMode(com.example.blesdk.utils.BleActivityMode v) { mode = v; }
    public com.example.blesdk.utils.WorkoutControlType getStatus() { return status; }
    public void setStatus(com.example.blesdk.utils.WorkoutControlType v) { status = v; }

}
