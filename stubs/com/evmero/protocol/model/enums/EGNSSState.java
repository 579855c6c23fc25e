package com.evmero.protocol.model.enums;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public enum EGNSSState {
    UNKNOWN((byte) 0), VALID_POSITION((byte) 1), INVALID_POSITION((byte) 2), POOR_SIGNAL((byte) 3), NO_PERMISSION((byte) 4);
    public final byte code;
    EGNSSState(byte code) { this.code = code; }
    public byte getCode() { return code; }
    public static EGNSSState getStateWithCMD(byte cmd) {
        for (EGNSSState s : values()) if (s.code == cmd) return s;
        return UNKNOWN;
    }
}
