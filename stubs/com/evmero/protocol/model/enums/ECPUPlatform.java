package com.evmero.protocol.model.enums;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public enum ECPUPlatform {
    NORDIC, ZK, JIELI, UNKNOWN;
    public static ECPUPlatform getEPlatform(String name) {
        for (ECPUPlatform t : values()) if (t.name().equalsIgnoreCase(name)) return t;
        return UNKNOWN;
    }
}
