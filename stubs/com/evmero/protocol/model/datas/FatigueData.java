package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class FatigueData {
    private EDeviceStatus deviceState;
    private int value;
    private int progress;
    private int fatigue;
    public FatigueData() {}
    public EDeviceStatus getDeviceState() { return deviceState; }
    public void setDeviceState(EDeviceStatus deviceState) { this.deviceState = deviceState; }
    public int getValue() { return value; }
    public void setValue(int value) { this.value = value; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public int getFatigue() { return fatigue; }
    public void setFatigue(int fatigue) { this.fatigue = fatigue; }
    @Override public String toString() { return "FatigueData{" + "deviceState=" + deviceState + "," + "value=" + value + "," + "progress=" + progress + "," + "fatigue=" + fatigue + "," + "}"; }
}
