package com.example.blesdk.bean.function;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): HrAlertBean, written from its callers.

public class HrAlertBean {
    private boolean isOpen;
    private int upper;
    private int lower;
    public boolean isOpen() { return isOpen; }
    public void setOpen(boolean v) { isOpen = v; }
    public int getUpper() { return upper; }
    public void setUpper(int v) { upper = v; }
    public int getLower() { return lower; }
    public void setLower(int v) { lower = v; }

}
