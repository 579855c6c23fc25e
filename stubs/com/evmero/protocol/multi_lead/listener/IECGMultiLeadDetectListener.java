package com.evmero.protocol.multi_lead.listener;

import java.util.*;
import com.evmero.protocol.model.datas.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public interface IECGMultiLeadDetectListener extends IListener {
    default void onEcgDetectPreInfoChange(EcgMultiLeadPreInfo ecgDetectInfo) {}
    default void onEcgDetectStateChange(EcgMultiLeadDetectState ecgDetectState) {}
    default void onDiseaseDiagnosisResults(EcgMultiLeadDetectResult ecgDetectResult) {}
    default void onEcgADCChange(ELeadFlag leadFlag, int[] data, int gain, int packNum) {}
    default void onEcgDetectSuccess() {}
    default void onEcgDetectFail() {}
}
