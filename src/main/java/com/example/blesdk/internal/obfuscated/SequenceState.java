/*
 * One-byte frame counter, post-incremented per sent frame; it wraps from 127 to -128.
 */
package com.example.blesdk.internal.obfuscated;

public final class SequenceState {
    public byte sequence = 0;
    public static final byte[] CHECK_BYTES = new byte[]{(byte) 0xCC, (byte) 0xAA, 0x55, (byte) 0xEE, 0x12, 0x19, (byte) 0xE4};
}
