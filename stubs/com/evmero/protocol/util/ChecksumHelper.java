package com.evmero.protocol.util;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
/** Checksum of a data block sent to the device: the sum of its unsigned bytes, as 32 bits. */
public final class ChecksumHelper {
    public static final ChecksumHelper instance = new ChecksumHelper();
    private ChecksumHelper() {}
    public int computeChecksum(byte[] data) {
        int sum = 0;
        if (data != null) for (byte b : data) sum += b & 0xff;
        return sum;
    }
}
