/*
 * Decodes a wear-state byte: 0x00 means worn and passed, 0x01 means not worn, and any other value
 * gives UNKONW.
 */
package com.evmero.protocol.model.enums;

/**
 * 佩戴状态定义
 *
 */
public enum EYM23ProWearState {

    WEARED(0x00, "佩戴通过"),
    NOT_WEAR(0x01, "未佩戴"),
    UNKONW(-1, "未知");

    private final int tag;
    private final String des;

    EYM23ProWearState(int tag, String des) {
        this.tag = tag;
        this.des = des;
    }

    public static EYM23ProWearState fromTag(byte value) {
        // Without the mask, byte 0xFF would widen to -1 and match UNKONW's tag; masking gives 255,
        // so UNKONW is reached only as the fallback.
        int tag = value & 0xFF;
        for (EYM23ProWearState state : EYM23ProWearState.values()) {
            if (state.getTag() == tag) {
                return state;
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
