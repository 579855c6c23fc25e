/*
 * Holds battery percent, battery level and a low-battery flag as plain fields that only the
 * setters change, and toString prints all three.
 */
package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class BatteryData {
    private int batteryPercent;
    private int batteryLevel;
    private boolean lowBattery;
    public BatteryData() {}
    public int getBatteryPercent() { return batteryPercent; }
    public void setBatteryPercent(int batteryPercent) { this.batteryPercent = batteryPercent; }
    public int getBatteryLevel() { return batteryLevel; }
    public void setBatteryLevel(int batteryLevel) { this.batteryLevel = batteryLevel; }
    public boolean isLowBattery() { return lowBattery; }
    public void setLowBattery(boolean lowBattery) { this.lowBattery = lowBattery; }
    @Override public String toString() { return "BatteryData{" + "batteryPercent=" + batteryPercent + "," + "batteryLevel=" + batteryLevel + "," + "lowBattery=" + lowBattery + "," + "}"; }
}
