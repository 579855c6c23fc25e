package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class MiniCheckupBPAirPump {
    private int systolicBloodPressure;
    private int diastolicBloodPressure;
    public MiniCheckupBPAirPump() {}
    public int getSystolicBloodPressure() { return systolicBloodPressure; }
    public void setSystolicBloodPressure(int systolicBloodPressure) { this.systolicBloodPressure = systolicBloodPressure; }
    public int getDiastolicBloodPressure() { return diastolicBloodPressure; }
    public void setDiastolicBloodPressure(int diastolicBloodPressure) { this.diastolicBloodPressure = diastolicBloodPressure; }
    @Override public String toString() { return "MiniCheckupBPAirPump{" + "systolicBloodPressure=" + systolicBloodPressure + "," + "diastolicBloodPressure=" + diastolicBloodPressure + "," + "}"; }
}
