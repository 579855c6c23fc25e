package com.example.blesdk.bean.function;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): BrightScreenBean, written from its callers.

public class BrightScreenBean {
    private boolean isOpen;
    private int startHour;
    private int startMin;
    private int endHour;
    private int endMin;
    public boolean isOpen() { return isOpen; }
    public void setOpen(boolean v) { isOpen = v; }
    public int getStartHour() { return startHour; }
    public void setStartHour(int v) { startHour = v; }
    public int getStartMin() { return startMin; }
    public void setStartMin(int v) { startMin = v; }
    public int getEndHour() { return endHour; }
    public void setEndHour(int v) { endHour = v; }
    public int getEndMin() { return endMin; }
    public void setEndMin(int v) { endMin = v; }

}
