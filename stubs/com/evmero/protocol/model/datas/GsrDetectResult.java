package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class GsrDetectResult {
    private int snsActivation;
    private EBloodGlucoseRiskLevel depressionRisk;
    private int progress;
    public GsrDetectResult() {}
    public int getSnsActivation() { return snsActivation; }
    public void setSnsActivation(int snsActivation) { this.snsActivation = snsActivation; }
    public EBloodGlucoseRiskLevel getDepressionRisk() { return depressionRisk; }
    public void setDepressionRisk(EBloodGlucoseRiskLevel depressionRisk) { this.depressionRisk = depressionRisk; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    @Override public String toString() { return "GsrDetectResult{" + "snsActivation=" + snsActivation + "," + "depressionRisk=" + depressionRisk + "," + "progress=" + progress + "," + "}"; }
}
