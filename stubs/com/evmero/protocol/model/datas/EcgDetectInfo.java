package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class EcgDetectInfo {
    private int frequency;
    private int drawFrequency;
    public EcgDetectInfo() {}
    public int getFrequency() { return frequency; }
    public void setFrequency(int frequency) { this.frequency = frequency; }
    public int getDrawFrequency() { return drawFrequency; }
    public void setDrawFrequency(int drawFrequency) { this.drawFrequency = drawFrequency; }
    @Override public String toString() { return "EcgDetectInfo{" + "frequency=" + frequency + "," + "drawFrequency=" + drawFrequency + "," + "}"; }
}
