package com.example.blesdk.bean.function;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): BoReminderBean, written from its callers.

public class BoReminderBean {
    private boolean isOpen;
    private int lower;
    public boolean isOpen() { return isOpen; }
    public void setOpen(boolean v) { isOpen = v; }
    public int getLower() { return lower; }
    public void setLower(int v) { lower = v; }

}
