/*
 * Holds one wear report: its report type, the wear state and a heart rate. The type and state
 * start as UNKONW and the heart rate starts at 0, so an unfilled report still gives non-null
 * enums.
 */
package com.evmero.protocol.model.datas;

import com.evmero.protocol.model.enums.EYM23ProReportType;
import com.evmero.protocol.model.enums.EYM23ProWearState;

public class YM23ProWearReportData {
    private EYM23ProReportType reportType = EYM23ProReportType.UNKONW;
    private EYM23ProWearState wearState = EYM23ProWearState.UNKONW;
    /**
     * A heart rate of 0 is the default and is also the value reported when nothing was set. The
     * setter accepts any int without checking its range.
     */
    private int heartRate = 0;

    public int getHeartRate() {
        return heartRate;
    }

    public EYM23ProReportType getReportType() {
        return reportType;
    }

    public EYM23ProWearState getWearState() {
        return wearState;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setReportType(EYM23ProReportType reportType) {
        this.reportType = reportType;
    }

    /**
     * A null argument replaces the UNKONW default, so getWearState can then return null.
     */
    public void setWearState(EYM23ProWearState wearState) {
        this.wearState = wearState;
    }

    @Override
    public String toString() {
        return "YM23ProWearReportData{" +
                "reportType=" + reportType +
                ", wearState=" + wearState +
                ", heartRate=" + heartRate +
                '}';
    }
}
