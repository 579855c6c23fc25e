/*
 * Turns an operation-status byte from the device into a status constant: fromTag reads the byte as
 * unsigned, then scans the constants for a matching tag and returns UNKONW when none matches.
 */
package com.evmero.protocol.model.enums;

/**
 * 协议操作状态定义
 *
 */
public enum EYM23ProOptStatus {

    UNSUPPORT(0x00, "设备不支持该协议"),
    SUCCESS(0x01, "成功"),
    FAILED(0x02, "失败"),
    UNKONW(-1, "未知");

    private final int tag;
    private final String des;

    EYM23ProOptStatus(int tag, String des) {
        this.tag = tag;
        this.des = des;
    }

    public static EYM23ProOptStatus fromTag(byte value) {
        // The mask makes byte 0xFF read as 255, not -1, so no byte can match UNKONW's tag.
        int tag = value & 0xFF;
        for (EYM23ProOptStatus status : EYM23ProOptStatus.values()) {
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
