/*
 * Holds systolic and diastolic values, a progress number with a flag saying whether it applies,
 * and a detect status that stays null until setStatus is called.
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
public class BpData {
    private int highPressure;
    private int lowPressure;
    private int progress;
    private boolean haveProgress;
    private EBPDetectStatus status;
    public BpData() {}
    public int getHighPressure() { return highPressure; }
    public void setHighPressure(int highPressure) { this.highPressure = highPressure; }
    public int getLowPressure() { return lowPressure; }
    public void setLowPressure(int lowPressure) { this.lowPressure = lowPressure; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public boolean isHaveProgress() { return haveProgress; }
    public void setHaveProgress(boolean haveProgress) { this.haveProgress = haveProgress; }
    public EBPDetectStatus getStatus() { return status; }
    public void setStatus(EBPDetectStatus status) { this.status = status; }
    @Override public String toString() { return "BpData{" + "highPressure=" + highPressure + "," + "lowPressure=" + lowPressure + "," + "progress=" + progress + "," + "haveProgress=" + haveProgress + "," + "status=" + status + "," + "}"; }
}
