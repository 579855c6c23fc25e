/*
 * Single-method callback taking one int, so a lambda can implement it.
 */
package com.example.blesdk.internal.obfuscated;

public interface IntReceiver {
    void receive(int data);
}
