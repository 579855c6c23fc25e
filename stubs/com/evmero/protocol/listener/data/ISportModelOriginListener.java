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
public interface ISportModelOriginListener extends IListener {
    default void onReadOriginProgress(float progress) {}
    default void onReadOriginProgressDetail(int day, String date, int allPackage, int currentPackage) {}
    default void onHeadChangeListListener(SportModelOriginHeadData head) {}
    default void onGPSWatchSportModeHeadChange(SportModelGPSWatchOriginHeadData data) {}
    default void onItemChangeListListener(List<SportModelOriginItemData> items) {}
    default void onReadOriginComplete() {}
}
