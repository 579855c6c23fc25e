package com.example.blesdk.internal.obfuscated;

// Stand-in for a part of the RWFit SDK engine that the first commit lacks: maps TelinkOtaManager's state to
// the case numbers RingConnectBleManager switches on (1 start sent, 2 and 3 sending, 4 end sent).
public final class EnumOrdinals {
    private EnumOrdinals() {
    }

    public static int of(int state) {
        return state >= 1 && state <= 4 ? state : 0;
    }
}
