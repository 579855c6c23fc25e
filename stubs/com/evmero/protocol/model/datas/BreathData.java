/*
 * Holds a breath value, a progress value and a device state that stays null until
 * setDeviceStateEnum is called.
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
public class BreathData {
    private int value;
    private int progressValue;
    private EDeviceStatus deviceStateEnum;
    public BreathData() {}
    public int getValue() { return value; }
    public void setValue(int value) { this.value = value; }
    public int getProgressValue() { return progressValue; }
    public void setProgressValue(int progressValue) { this.progressValue = progressValue; }
    public EDeviceStatus getDeviceStateEnum() { return deviceStateEnum; }
    public void setDeviceStateEnum(EDeviceStatus deviceStateEnum) { this.deviceStateEnum = deviceStateEnum; }
    @Override public String toString() { return "BreathData{" + "value=" + value + "," + "progressValue=" + progressValue + "," + "deviceStateEnum=" + deviceStateEnum + "," + "}"; }
}
