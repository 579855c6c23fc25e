package com.evmero.protocol.model.enums;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public enum ECpuType {
    NORDIC, ZK, JIELI, UNKONW;
    public static ECpuType getECpuType(String name) {
        for (ECpuType t : values()) if (t.name().equalsIgnoreCase(name)) return t;
        return UNKONW;
    }
}
