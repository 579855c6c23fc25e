/*
 * Holds a second set of capability flags, each initialised to EFunctionStatus.UNSUPPORT so unset
 * ones never read as null, plus plain int fields for protocol version, day counts, type codes,
 * styles and message lengths that start at 0. None of the values is computed from another.
 */
package com.evmero.protocol.model.datas;

import java.util.*;
import com.evmero.protocol.model.enums.*;
import com.evmero.protocol.model.settings.*;
import com.evmero.protocol.model.*;
import com.evmero.protocol.listener.base.*;
import com.evmero.protocol.multi_lead.data.*;
import com.evmero.protocol.multi_lead.enums.*;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public class DeviceFunctionPackage2 {
    private EFunctionStatus hrvFunction = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus breathFunction = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus ecgFunction = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus precisionSleepFunction = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus countDown = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus screenLightTime = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus sportModelFunction = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus multSportMode = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus hidFunction = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus lowPower = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus weatherFunction = EFunctionStatus.UNSUPPORT;
    private EFunctionStatus hrvAppDetectFunction = EFunctionStatus.UNSUPPORT;
    private int originProtocolVersion;
    private int watchDataDayNumber;
    private int sportModelDay;
    private int ecgType;
    private int hrvType;
    private int multSportModeType;
    private int screenStyle;
    private int weatherStyle;
    private int contactMsgLength;
    private int allMsgLength;
    private int sleepTag;
    public DeviceFunctionPackage2() {}
    public EFunctionStatus getHrvFunction() { return hrvFunction; }
    public void setHrvFunction(EFunctionStatus hrvFunction) { this.hrvFunction = hrvFunction; }
    public EFunctionStatus getBreathFunction() { return breathFunction; }
    public void setBreathFunction(EFunctionStatus breathFunction) { this.breathFunction = breathFunction; }
    public EFunctionStatus getEcgFunction() { return ecgFunction; }
    public void setEcgFunction(EFunctionStatus ecgFunction) { this.ecgFunction = ecgFunction; }
    public EFunctionStatus getPrecisionSleepFunction() { return precisionSleepFunction; }
    public void setPrecisionSleepFunction(EFunctionStatus precisionSleepFunction) { this.precisionSleepFunction = precisionSleepFunction; }
    public EFunctionStatus getCountDown() { return countDown; }
    public void setCountDown(EFunctionStatus countDown) { this.countDown = countDown; }
    public EFunctionStatus getScreenLightTime() { return screenLightTime; }
    public void setScreenLightTime(EFunctionStatus screenLightTime) { this.screenLightTime = screenLightTime; }
    public EFunctionStatus getSportModelFunction() { return sportModelFunction; }
    public void setSportModelFunction(EFunctionStatus sportModelFunction) { this.sportModelFunction = sportModelFunction; }
    public EFunctionStatus getMultSportMode() { return multSportMode; }
    public void setMultSportMode(EFunctionStatus multSportMode) { this.multSportMode = multSportMode; }
    public EFunctionStatus getHidFunction() { return hidFunction; }
    public void setHidFunction(EFunctionStatus hidFunction) { this.hidFunction = hidFunction; }
    public EFunctionStatus getLowPower() { return lowPower; }
    public void setLowPower(EFunctionStatus lowPower) { this.lowPower = lowPower; }
    public EFunctionStatus getWeatherFunction() { return weatherFunction; }
    public void setWeatherFunction(EFunctionStatus weatherFunction) { this.weatherFunction = weatherFunction; }
    public EFunctionStatus getHrvAppDetectFunction() { return hrvAppDetectFunction; }
    public void setHrvAppDetectFunction(EFunctionStatus hrvAppDetectFunction) { this.hrvAppDetectFunction = hrvAppDetectFunction; }
    public int getOriginProtocolVersion() { return originProtocolVersion; }
    public void setOriginProtocolVersion(int originProtocolVersion) { this.originProtocolVersion = originProtocolVersion; }
    public int getWatchDataDayNumber() { return watchDataDayNumber; }
    public void setWatchDataDayNumber(int watchDataDayNumber) { this.watchDataDayNumber = watchDataDayNumber; }
    public int getSportModelDay() { return sportModelDay; }
    public void setSportModelDay(int sportModelDay) { this.sportModelDay = sportModelDay; }
    public int getEcgType() { return ecgType; }
    public void setEcgType(int ecgType) { this.ecgType = ecgType; }
    public int getHrvType() { return hrvType; }
    public void setHrvType(int hrvType) { this.hrvType = hrvType; }
    public int getMultSportModeType() { return multSportModeType; }
    public void setMultSportModeType(int multSportModeType) { this.multSportModeType = multSportModeType; }
    public int getScreenStyle() { return screenStyle; }
    public void setScreenStyle(int screenStyle) { this.screenStyle = screenStyle; }
    public int getWeatherStyle() { return weatherStyle; }
    public void setWeatherStyle(int weatherStyle) { this.weatherStyle = weatherStyle; }
    public int getContactMsgLength() { return contactMsgLength; }
    public void setContactMsgLength(int contactMsgLength) { this.contactMsgLength = contactMsgLength; }
    public int getAllMsgLength() { return allMsgLength; }
    public void setAllMsgLength(int allMsgLength) { this.allMsgLength = allMsgLength; }
    public int getSleepTag() { return sleepTag; }
    public void setSleepTag(int sleepTag) { this.sleepTag = sleepTag; }
    @Override public String toString() { return "DeviceFunctionPackage2{" + "hrvFunction=" + hrvFunction + "," + "breathFunction=" + breathFunction + "," + "ecgFunction=" + ecgFunction + "," + "precisionSleepFunction=" + precisionSleepFunction + "," + "countDown=" + countDown + "," + "screenLightTime=" + screenLightTime + "," + "sportModelFunction=" + sportModelFunction + "," + "multSportMode=" + multSportMode + "," + "hidFunction=" + hidFunction + "," + "lowPower=" + lowPower + "," + "weatherFunction=" + weatherFunction + "," + "hrvAppDetectFunction=" + hrvAppDetectFunction + "," + "originProtocolVersion=" + originProtocolVersion + "," + "watchDataDayNumber=" + watchDataDayNumber + "," + "sportModelDay=" + sportModelDay + "," + "ecgType=" + ecgType + "," + "hrvType=" + hrvType + "," + "multSportModeType=" + multSportModeType + "," + "screenStyle=" + screenStyle + "," + "weatherStyle=" + weatherStyle + "," + "contactMsgLength=" + contactMsgLength + "," + "allMsgLength=" + allMsgLength + "," + "sleepTag=" + sleepTag + "," + "}"; }
}
