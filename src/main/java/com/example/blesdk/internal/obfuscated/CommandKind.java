package com.example.blesdk.internal.obfuscated;

/**
 * Kind of command exchange.
 */
public enum CommandKind {
    /**
     * Declaration order fixes ordinal() values, and reordering constants changes them.
     */
    SET_ACK,
    GET_ACK,
    GET_DEL_GET_DEL,
    GET_GET_DEL,
    GET_GET,
    ADD_NOTIFY,
    OTHER,
}
