package com.evmero.protocol.model.enums;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public enum PPGSwitchStatus {
    CLOSE((byte) 0), OPEN((byte) 1), UNKNOWN((byte) -1);
    public final byte value;
    PPGSwitchStatus(byte value) { this.value = value; }
    public byte getValue() { return value; }
    public static PPGSwitchStatus value2PPGSwitchStatus(byte value) {
        for (PPGSwitchStatus s : values()) if (s.value == value) return s;
        return UNKNOWN;
    }
}
