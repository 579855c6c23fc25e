package com.evmero.protocol.multi_lead.enums;

import java.util.*;
import com.evmero.protocol.model.datas.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public enum ELeadFlag {
    LEAD_I(1),
    LEAD_II(2),
    LEAD_III(3);
    public final int value;
    ELeadFlag(int value) { this.value = value; }
    public int getValue() { return value; }
}
