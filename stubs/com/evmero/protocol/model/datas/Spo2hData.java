package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class Spo2hData {
    private int value;
    private boolean checking;
    private int checkingProgress;
    private int rateValue;
    public Spo2hData() {}
    public int getValue() { return value; }
    public void setValue(int value) { this.value = value; }
    public boolean isChecking() { return checking; }
    public void setChecking(boolean checking) { this.checking = checking; }
    public int getCheckingProgress() { return checkingProgress; }
    public void setCheckingProgress(int checkingProgress) { this.checkingProgress = checkingProgress; }
    public int getRateValue() { return rateValue; }
    public void setRateValue(int rateValue) { this.rateValue = rateValue; }
    @Override public String toString() { return "Spo2hData{" + "value=" + value + "," + "checking=" + checking + "," + "checkingProgress=" + checkingProgress + "," + "rateValue=" + rateValue + "," + "}"; }
}
