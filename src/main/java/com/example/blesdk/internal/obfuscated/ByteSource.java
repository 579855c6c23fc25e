/*
 * Wraps a byte array and copies a slice starting at srcPos into the front of dst; read returns
 * length as given, and out-of-range arguments make System.arraycopy throw
 * IndexOutOfBoundsException.
 */
package com.example.blesdk.internal.obfuscated;

import java.util.Locale;

public final class ByteSource {
    public final byte[] data;

    public ByteSource(byte[] data) {
        this.data = data;
    }

    public final int read(int srcPos, byte[] dst, int length) {
        String.format(Locale.US, "read: srcPos=%d, dstPos=%d, length=%d",
                srcPos, 0, length);

        // 执行数组拷贝
        System.arraycopy(data, srcPos, dst, 0, length);
        return length;
    }
}
