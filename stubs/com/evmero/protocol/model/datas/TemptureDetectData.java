package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class TemptureDetectData {
    private float tempture;
    private int progress;
    private float baseTempture;
    private int oprate;
    public TemptureDetectData() {}
    public float getTempture() { return tempture; }
    public void setTempture(float tempture) { this.tempture = tempture; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public float getBaseTempture() { return baseTempture; }
    public void setBaseTempture(float baseTempture) { this.baseTempture = baseTempture; }
    public int getOprate() { return oprate; }
    public void setOprate(int oprate) { this.oprate = oprate; }
    @Override public String toString() { return "TemptureDetectData{" + "tempture=" + tempture + "," + "progress=" + progress + "," + "baseTempture=" + baseTempture + "," + "oprate=" + oprate + "," + "}"; }
}
