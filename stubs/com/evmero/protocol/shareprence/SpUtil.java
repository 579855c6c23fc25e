package com.evmero.protocol.shareprence;

import android.content.Context;
import android.content.SharedPreferences;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
/** The SDK's preference store: the device's facts as the SDK saved them at connect time. */
public final class SpUtil {
    static final String NAME = "evmero_sdk_sp";
    private SpUtil() {}
    static SharedPreferences sp(Context c) { return c.getSharedPreferences(NAME, Context.MODE_PRIVATE); }
    public static boolean getBoolean(Context c, String key, boolean def) { return sp(c).getBoolean(key, def); }
    public static int getInt(Context c, String key, int def) { return sp(c).getInt(key, def); }
    public static String getString(Context c, String key, String def) { return sp(c).getString(key, def); }
}
