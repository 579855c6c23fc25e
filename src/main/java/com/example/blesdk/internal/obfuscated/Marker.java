package com.example.blesdk.internal.obfuscated;

/**
 * 标记接口
 */
public interface Marker {
}
