package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class DoBloodConfigData {
    private int detectResult;
    private int progress;
    public DoBloodConfigData() {}
    public int getDetectResult() { return detectResult; }
    public void setDetectResult(int detectResult) { this.detectResult = detectResult; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    @Override public String toString() { return "DoBloodConfigData{" + "detectResult=" + detectResult + "," + "progress=" + progress + "," + "}"; }
}
