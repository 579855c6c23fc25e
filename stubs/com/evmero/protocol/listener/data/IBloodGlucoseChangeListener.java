/*
 * Blood-glucose detection and calibration callbacks, each with an empty default body, so
 * implementers override only the events they need.
 */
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
public interface IBloodGlucoseChangeListener extends IListener {
    default void onBloodGlucoseDetect(int progress, float bloodGlucose, EBloodGlucoseRiskLevel riskLevel) {}
    default void onBloodGlucoseStopDetect() {}
    default void onDetectError(int opt, EBloodGlucoseStatus status) {}
    default void onBloodGlucoseAdjustingReadSuccess(boolean open, float value) {}
    default void onBloodGlucoseAdjustingReadFailed() {}
    default void onBloodGlucoseAdjustingSettingSuccess(boolean open, float value) {}
    default void onBloodGlucoseAdjustingSettingFailed() {}
    default void onBGMultipleAdjustingReadSuccess(boolean open, MealInfo fasting, MealInfo beforeMeal, MealInfo afterMeal) {}
    default void onBGMultipleAdjustingReadFailed() {}
    default void onBGMultipleAdjustingSettingSuccess() {}
    default void onBGMultipleAdjustingSettingFailed() {}
}
