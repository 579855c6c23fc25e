package com.example.blesdk.bean.function;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): VideoHidBean, written from its callers.

public class VideoHidBean {
    private int hidOpen;
    public int getHidOpen() { return hidOpen; }
    public void setHidOpen(int v) { hidOpen = v; }

}
