package com.example.blesdk.bean.function;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): BrightScreenLedBean, written from its callers.

public class BrightScreenLedBean {
    private boolean isOpen;
    private int lcdLevel;
    public boolean isOpen() { return isOpen; }
    public void setOpen(boolean v) { isOpen = v; }
    public int getLcdLevel() { return lcdLevel; }
    public void setLcdLevel(int v) { lcdLevel = v; }

}
