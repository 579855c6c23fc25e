package com.evmero.protocol.model.enums;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public enum EGnssOptType {
    NONE(0, "无"), GNSS_SPORT(1, "GNSS运动"), SAFETY_PROTECTION(2, "安全守护"), SOS(3, "SOS");
    public final int code;
    public final String des;
    EGnssOptType(int code, String des) { this.code = code; this.des = des; }
    public int getCode() { return code; }
    public String getDes() { return des; }
    public static EGnssOptType getTypeWithCMD(byte cmd) {
        for (EGnssOptType t : values()) if (t.code == cmd) return t;
        return NONE;
    }
}
