package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class EcgDetectState {
    private int ecgType;
    private int hr1;
    private int hr2;
    private int hrv;
    private int qtc;
    private int wear;
    private int progress;
    private int deviceState;
    public EcgDetectState() {}
    public int getEcgType() { return ecgType; }
    public void setEcgType(int ecgType) { this.ecgType = ecgType; }
    public int getHr1() { return hr1; }
    public void setHr1(int hr1) { this.hr1 = hr1; }
    public int getHr2() { return hr2; }
    public void setHr2(int hr2) { this.hr2 = hr2; }
    public int getHrv() { return hrv; }
    public void setHrv(int hrv) { this.hrv = hrv; }
    public int getQtc() { return qtc; }
    public void setQtc(int qtc) { this.qtc = qtc; }
    public int getWear() { return wear; }
    public void setWear(int wear) { this.wear = wear; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public int getDeviceState() { return deviceState; }
    public void setDeviceState(int deviceState) { this.deviceState = deviceState; }
    @Override public String toString() { return "EcgDetectState{" + "ecgType=" + ecgType + "," + "hr1=" + hr1 + "," + "hr2=" + hr2 + "," + "hrv=" + hrv + "," + "qtc=" + qtc + "," + "wear=" + wear + "," + "progress=" + progress + "," + "deviceState=" + deviceState + "," + "}"; }
}
