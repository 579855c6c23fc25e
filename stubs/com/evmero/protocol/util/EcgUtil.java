package com.evmero.protocol.util;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public final class EcgUtil {
    private EcgUtil() {}
    /**
     * Converts a raw ECG ADC value to millivolts. The ring stand-in sends samples in microvolts
     * times the gain divided by 20, so the value is scaled back by the gain ({@code power}, 20 when
     * unusable). {@code ecgType} and {@code filtered} do not change the scale.
     */
    public static float convertToMvWithValue(int raw, int ecgType, boolean filtered, int power) {
        int gain = power > 0 ? power : 20;
        return raw * 20f / gain / 1000f;
    }
}
