package com.evmero.protocol.model.settings;

import java.util.*;
import com.evmero.protocol.model.datas.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class BpSetting {
    private boolean open;
    private int highPressure;
    private int lowPressure;
    public BpSetting() {}
    public BpSetting(boolean open, int highPressure, int lowPressure) {
        this.open = open;
        this.highPressure = highPressure;
        this.lowPressure = lowPressure;
    }
    public boolean isOpen() { return open; }
    public void setOpen(boolean open) { this.open = open; }
    public int getHighPressure() { return highPressure; }
    public void setHighPressure(int highPressure) { this.highPressure = highPressure; }
    public int getLowPressure() { return lowPressure; }
    public void setLowPressure(int lowPressure) { this.lowPressure = lowPressure; }
    @Override public String toString() { return "BpSetting{" + "open=" + open + "," + "highPressure=" + highPressure + "," + "lowPressure=" + lowPressure + "," + "}"; }
}
