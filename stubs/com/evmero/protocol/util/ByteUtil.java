package com.evmero.protocol.util;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public final class ByteUtil {
    private ByteUtil() {}
    public static String bytesToHex(byte[] bs) {
        if (bs == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : bs) sb.append(String.format("%02X", b & 0xff));
        return sb.toString();
    }
    public static String toHexString(byte[] bs) { return bytesToHex(bs); }
    public static String bytesToString(byte[] bs) { return byte2HexForShow(bs); }
    public static String byte2HexForShow(byte[] bs) {
        if (bs == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bs.length; i++) { if (i > 0) sb.append(' '); sb.append(String.format("%02X", bs[i] & 0xff)); }
        return sb.toString();
    }
    public static int[] byte2HexToIntArr(byte[] bs) {
        int[] out = new int[bs == null ? 0 : bs.length];
        for (int i = 0; i < out.length; i++) out[i] = bs[i] & 0xff;
        return out;
    }
    /** Unsigned 16-bit value from its high and low bytes. */
    public static int twoBytesToInt(byte high, byte low) { return ((high & 0xff) << 8) | (low & 0xff); }
    /** Little-endian 32-bit value starting at offset. */
    public static int bytesToInt(byte[] bs, int offset) {
        return (bs[offset] & 0xff) | ((bs[offset + 1] & 0xff) << 8) | ((bs[offset + 2] & 0xff) << 16) | ((bs[offset + 3] & 0xff) << 24);
    }
    /** Little-endian 4 bytes of value. */
    public static byte[] intToBytes(long value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }
}
