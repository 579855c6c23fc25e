package com.evmero.protocol.model.enums;

import java.util.*;
import com.evmero.protocol.model.datas.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public enum PressureDetectState {
    BUSY("设备忙"),
    LOW_POWER("电量低"),
    WEAR_OFF("未佩戴"),
    UNKNOWN("未知");
    public final String des;
    PressureDetectState(String des) { this.des = des; }
    public String getDes() { return des; }
}
