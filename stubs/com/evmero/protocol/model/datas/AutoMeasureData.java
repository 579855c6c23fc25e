package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class AutoMeasureData {
    private EAutoMeasureType funType;
    private int protocolType;
    private boolean switchOpen;
    private int currentStartMinute;
    private int currentEndMinute;
    private int measureInterval;
    private boolean intervalModify;
    private boolean slotModify;
    private int stepUnit;
    private int supportStartMinute;
    private int supportEndMinute;
    public AutoMeasureData() {}
    public EAutoMeasureType getFunType() { return funType; }
    public void setFunType(EAutoMeasureType funType) { this.funType = funType; }
    public int getProtocolType() { return protocolType; }
    public void setProtocolType(int protocolType) { this.protocolType = protocolType; }
    public boolean isSwitchOpen() { return switchOpen; }
    public void setSwitchOpen(boolean switchOpen) { this.switchOpen = switchOpen; }
    public int getCurrentStartMinute() { return currentStartMinute; }
    public void setCurrentStartMinute(int currentStartMinute) { this.currentStartMinute = currentStartMinute; }
    public int getCurrentEndMinute() { return currentEndMinute; }
    public void setCurrentEndMinute(int currentEndMinute) { this.currentEndMinute = currentEndMinute; }
    public int getMeasureInterval() { return measureInterval; }
    public void setMeasureInterval(int measureInterval) { this.measureInterval = measureInterval; }
    public boolean isIntervalModify() { return intervalModify; }
    public void setIntervalModify(boolean intervalModify) { this.intervalModify = intervalModify; }
    public boolean isSlotModify() { return slotModify; }
    public void setSlotModify(boolean slotModify) { this.slotModify = slotModify; }
    public int getStepUnit() { return stepUnit; }
    public void setStepUnit(int stepUnit) { this.stepUnit = stepUnit; }
    public int getSupportStartMinute() { return supportStartMinute; }
    public void setSupportStartMinute(int supportStartMinute) { this.supportStartMinute = supportStartMinute; }
    public int getSupportEndMinute() { return supportEndMinute; }
    public void setSupportEndMinute(int supportEndMinute) { this.supportEndMinute = supportEndMinute; }
    @Override public String toString() { return "AutoMeasureData{" + "funType=" + funType + "," + "protocolType=" + protocolType + "," + "switchOpen=" + switchOpen + "," + "currentStartMinute=" + currentStartMinute + "," + "currentEndMinute=" + currentEndMinute + "," + "measureInterval=" + measureInterval + "," + "intervalModify=" + intervalModify + "," + "slotModify=" + slotModify + "," + "stepUnit=" + stepUnit + "," + "supportStartMinute=" + supportStartMinute + "," + "supportEndMinute=" + supportEndMinute + "," + "}"; }
}
