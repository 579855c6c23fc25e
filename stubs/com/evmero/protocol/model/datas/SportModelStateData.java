package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class SportModelStateData {
    private ECheckWear oprateStauts;
    private int deviceStauts;
    private ESportType sportModeType;
    public SportModelStateData() {}
    public ECheckWear getOprateStauts() { return oprateStauts; }
    public void setOprateStauts(ECheckWear oprateStauts) { this.oprateStauts = oprateStauts; }
    public int getDeviceStauts() { return deviceStauts; }
    public void setDeviceStauts(int deviceStauts) { this.deviceStauts = deviceStauts; }
    public ESportType getSportModeType() { return sportModeType; }
    public void setSportModeType(ESportType sportModeType) { this.sportModeType = sportModeType; }
    @Override public String toString() { return "SportModelStateData{" + "oprateStauts=" + oprateStauts + "," + "deviceStauts=" + deviceStauts + "," + "sportModeType=" + sportModeType + "," + "}"; }
}
