package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class DoBodyComponentData {
    private int detectResult;
    private int detectProgressOrResult;
    public DoBodyComponentData() {}
    public int getDetectResult() { return detectResult; }
    public void setDetectResult(int detectResult) { this.detectResult = detectResult; }
    public int getDetectProgressOrResult() { return detectProgressOrResult; }
    public void setDetectProgressOrResult(int detectProgressOrResult) { this.detectProgressOrResult = detectProgressOrResult; }
    @Override public String toString() { return "DoBodyComponentData{" + "detectResult=" + detectResult + "," + "detectProgressOrResult=" + detectProgressOrResult + "," + "}"; }
}
