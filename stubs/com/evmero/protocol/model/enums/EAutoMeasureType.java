package com.evmero.protocol.model.enums;

import java.util.*;
import com.evmero.protocol.model.datas.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public enum EAutoMeasureType {
    PULSE_RATE(1),
    BLOOD_PRESSURE(2),
    BLOOD_GLUCOSE(3),
    STRESS(4),
    BLOOD_OXYGEN(5),
    BODY_TEMPERATURE(6),
    LORENZ(7),
    HRV(8),
    BLOOD_COMPOSITION(9);
    public final int value;
    EAutoMeasureType(int value) { this.value = value; }
    public int getValue() { return value; }
}
