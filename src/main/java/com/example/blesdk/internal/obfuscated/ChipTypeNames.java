/*
 * Maps vendor codes 1 to 5 to fixed name strings. For any other code, vendorName reaches throw
 * null and raises a NullPointerException, while vendorNameOrNull returns the four-character string
 * "null".
 */
package com.example.blesdk.internal.obfuscated;

/**
 * Name mapping for chip/vendor identifiers.
 */
public final class ChipTypeNames {
    public static String vendorName(int value) {
        switch (value) {
            case 1:
                return "NONE";
            case 2:
                return "PXI";
            case 3:
                return "TELINK";
            case 4:
                return "TL";
            case 5:
                return "NORDIC";
        }
        throw null;
    }

    public static String vendorNameOrNull(int value) {
        if (value == 1) return "NONE";
        if (value == 2) return "PXI";
        if (value == 3) return "TELINK";
        if (value == 4) return "TL";
        if (value == 5) return "NORDIC";
        return "null";
    }
}
