/*
 * Decodes a detection or repair status byte into one of seven states with tags 0 through 6, using
 * a linear scan of values(); a byte with no matching tag yields UNKONW.
 */
package com.evmero.protocol.model.enums;

/**
 * 检测状态定义
 *
 */
public enum EYM23ProTestStatus {

    IDLE(0, "空闲/退出"),
    TESTING(1, "检测中"),
    REPAIRING(2, "修复中"),
    TEST_DONE(3, "检测完成"),
    REPAIR_DONE(4, "修复完成"),
    TEST_PAUSE(5, "检测暂停"),
    REPAIR_PAUSE(6, "修复暂停"),
    UNKONW(-1, "未知");

    private final int tag;
    private final String des;

    EYM23ProTestStatus(int tag, String des) {
        this.tag = tag;
        this.des = des;
    }

    public static EYM23ProTestStatus fromTag(byte value) {
        // The mask keeps the value in 0..255, so a byte of 7 or higher falls through to UNKONW,
        // and the -1 tag itself is never matched.
        int tag = value & 0xFF;
        for (EYM23ProTestStatus status : EYM23ProTestStatus.values()) {
            if (status.getTag() == tag) {
                return status;
            }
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
