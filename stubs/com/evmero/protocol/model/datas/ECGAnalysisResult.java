package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class ECGAnalysisResult {
    private int hrMax;
    private int hrMin;
    private int hrAvg;
    public ECGAnalysisResult() {}
    public int getHrMax() { return hrMax; }
    public void setHrMax(int hrMax) { this.hrMax = hrMax; }
    public int getHrMin() { return hrMin; }
    public void setHrMin(int hrMin) { this.hrMin = hrMin; }
    public int getHrAvg() { return hrAvg; }
    public void setHrAvg(int hrAvg) { this.hrAvg = hrAvg; }
    @Override public String toString() { return "ECGAnalysisResult{" + "hrMax=" + hrMax + "," + "hrMin=" + hrMin + "," + "hrAvg=" + hrAvg + "," + "}"; }
}
