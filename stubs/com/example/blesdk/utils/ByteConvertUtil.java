package com.example.blesdk.utils;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): byte helpers.
public final class ByteConvertUtil {
    private ByteConvertUtil() {
    }

    /** The byte read unsigned, 0..255. */
    public static int Byte2Int(byte b) {
        return b & 0xFF;
    }

    /** Upper-case hex pairs separated by spaces; "" for null or empty input. */
    public static String bytesToHexString(byte[] data) {
        if (data == null || data.length == 0) return "";
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
