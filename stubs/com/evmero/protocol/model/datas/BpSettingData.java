/*
 * Holds an on/off flag, two pressure values and an operation status that is null until set; the
 * fields are independent and nothing is computed here.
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
public class BpSettingData {
    private boolean open;
    private int highPressure;
    private int lowPressure;
    private EOprateStauts status;
    public BpSettingData() {}
    public boolean isOpen() { return open; }
    public void setOpen(boolean open) { this.open = open; }
    public int getHighPressure() { return highPressure; }
    public void setHighPressure(int highPressure) { this.highPressure = highPressure; }
    public int getLowPressure() { return lowPressure; }
    public void setLowPressure(int lowPressure) { this.lowPressure = lowPressure; }
    public EOprateStauts getStatus() { return status; }
    public void setStatus(EOprateStauts status) { this.status = status; }
    @Override public String toString() { return "BpSettingData{" + "open=" + open + "," + "highPressure=" + highPressure + "," + "lowPressure=" + lowPressure + "," + "status=" + status + "," + "}"; }
}
