package com.evmero.protocol.model.enums;

import java.util.*;
import com.evmero.protocol.model.datas.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public enum EMultiAlarmOprate {
    SETTING_SUCCESS,
    SETTING_FAIL,
    CLEAR_SUCCESS,
    CLEAR_FAIL,
    READ_SUCCESS,
    READ_SUCCESS_NULL,
    READ_SUCCESS_SAVE,
    READ_SUCCESS_SAME_CRC,
    READ_FAIL,
    ALARM_FULL;
}
