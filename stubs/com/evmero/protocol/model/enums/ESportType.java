package com.evmero.protocol.model.enums;

import java.util.*;
import com.evmero.protocol.model.datas.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public enum ESportType {
    OUTDOOR_RUNNING(1),
    OUTDOOR_WALK(2),
    INDOOR_RUNNING(3),
    INDOOR_WALK(4),
    HIKING(5),
    OUTDOOR_RIDING(7),
    INDOOR_RIDING(8);
    public final int value;
    ESportType(int value) { this.value = value; }
    public int getValue() { return value; }
}
