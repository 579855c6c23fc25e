package com.evmero.protocol.listener.data;

import java.util.*;
import com.evmero.protocol.model.datas.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public interface IPressureDetectListener extends IListener {
    default void onDetecting(int progress) {}
    default void onDetectSuccess(int value) {}
    default void onDetectFailed(PressureDetectState state) {}
    default void onDetectStop() {}
}
