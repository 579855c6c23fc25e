/*
 * Joins a string prefix with the decimal text of an int, using a StringBuilder.
 */
package com.example.blesdk.internal.obfuscated;

/**
 * String utility methods.
 */
public final class StringAppendUtil {
    public static String appendInt(String prefix, int value) {
        return new StringBuilder(prefix).append(value).toString();
    }
}
