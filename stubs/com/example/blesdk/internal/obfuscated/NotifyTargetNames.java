package com.example.blesdk.internal.obfuscated;

// Stand-in for a part of the RWFit SDK engine that the first commit lacks: names of the notify targets of
// RingConnectBleManager's setup tasks (0 none, 1 RW, 2 PXI, 3 TELINK, 4 a passthrough channel).
public final class NotifyTargetNames {
    private NotifyTargetNames() {
    }

    public static String label(int target) {
        switch (target) {
            case 0: return "NONE";
            case 1: return "RW";
            case 2: return "PXI";
            case 3: return "TELINK";
            case 4: return "EXTERNAL";
            default: return "UNKNOWN_" + target;
        }
    }
}
