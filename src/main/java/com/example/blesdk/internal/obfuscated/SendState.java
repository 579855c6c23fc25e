/*
 * Three send stages, declared in order WAIT, SENDING, FINISH.
 */
package com.example.blesdk.internal.obfuscated;

/**
 * Send state.
 */
public enum SendState {
    WAIT,
    SENDING,
    FINISH
}
