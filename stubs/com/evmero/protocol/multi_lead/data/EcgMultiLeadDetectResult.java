package com.evmero.protocol.multi_lead.data;

import java.util.*;
import com.evmero.protocol.model.datas.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class EcgMultiLeadDetectResult {
    private int avgHeart;
    private int avgQT;
    private int avgHRV;
    public EcgMultiLeadDetectResult() {}
    public int getAvgHeart() { return avgHeart; }
    public void setAvgHeart(int avgHeart) { this.avgHeart = avgHeart; }
    public int getAvgQT() { return avgQT; }
    public void setAvgQT(int avgQT) { this.avgQT = avgQT; }
    public int getAvgHRV() { return avgHRV; }
    public void setAvgHRV(int avgHRV) { this.avgHRV = avgHRV; }
    @Override public String toString() { return "EcgMultiLeadDetectResult{" + "avgHeart=" + avgHeart + "," + "avgQT=" + avgQT + "," + "avgHRV=" + avgHRV + "," + "}"; }
}
