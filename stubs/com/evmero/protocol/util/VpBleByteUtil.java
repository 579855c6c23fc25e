package com.evmero.protocol.util;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public final class VpBleByteUtil {
    private VpBleByteUtil() {}
    /** Each byte as an unsigned value 0..255. */
    public static int[] byte2HexToIntArr(byte[] bs) { return ByteUtil.byte2HexToIntArr(bs); }
}
