/*
 * Decodes a report-type byte into WEAR_CHANGE or TIMED_REPORT, and returns UNKONW for any other
 * value.
 */
package com.evmero.protocol.model.enums;

/**
 * 上报类型
 *
 */
public enum EYM23ProReportType {

    WEAR_CHANGE(1, "佩戴状态变更上报(含首次检测结果)"),
    TIMED_REPORT(2, "每秒定时上报"),
    UNKONW(-1, "未知");

    private final int tag;
    private final String des;

    EYM23ProReportType(int tag, String des) {
        this.tag = tag;
        this.des = des;
    }

    public static EYM23ProReportType fromTag(byte value) {
        // With the unsigned read, byte 0x02 gives 2 and maps to TIMED_REPORT, while 0x80 gives 128
        // and matches nothing, so it falls through to UNKONW.
        int val = value & 0xFF;
        for (EYM23ProReportType e : EYM23ProReportType.values()) {
            if (e.getTag() == val) return e;
        }
        return UNKONW;
    }

    public String getDes() {
        return des;
    }

    public int getTag() {
        return tag;
    }
}
