/*
 * Appends an int and a delimiter to a builder and returns its whole text.
 */
package com.example.blesdk.internal.obfuscated;

public final class TextBuilders {


    public static String appendIntChar(StringBuilder stringBuilder, int value, char delimiter) {
        return stringBuilder.append(value).append(delimiter).toString();
    }
}
