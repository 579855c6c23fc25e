package com.example.blesdk.internal.obfuscated;

// Stand-in for a part of the RWFit SDK engine that the first commit lacks: names of RingConnectBleManager's
// connection states (its STATE_ constants 1..12).
public final class StateNames {
    private StateNames() {
    }

    public static String label(int state) {
        switch (state) {
            case 1: return "DISCONNECTED";
            case 2: return "WAITING";
            case 3: return "CONNECTING";
            case 4: return "CONNECTED";
            case 5: return "DISCOVERING_SERVICES";
            case 6: return "ENABLING_NOTIFY";
            case 7: return "RECOVERING_CACHE";
            case 8: return "REQUESTING_MTU";
            case 9: return "PREPARING_READY";
            case 10: return "READY";
            case 11: return "DISCONNECTING";
            case 12: return "CONNECT_FAILED";
            default: return "UNKNOWN_" + state;
        }
    }
}
