package com.example.blesdk.utils;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): SDK-wide switches.
public final class Constants {
    /** Set while the connected device is a Telink chip, whose firmware goes through Telink OTA. */
    public static boolean isTelinkOTA = false;

    private Constants() {
    }
}
