package com.evmero.protocol.model.enums;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public enum ESafetyProtectionState {
    NONE, SUCCESS, NO_GNSS, LOW_POWER, BUSY, UNKNOWN;
    /** The state a command byte names; values outside the range give the first constant. */
    public static ESafetyProtectionState getStateWithCMD(byte cmd) {
        ESafetyProtectionState[] all = values();
        int i = cmd & 0xff;
        return i < all.length ? all[i] : all[0];
    }
}
