/*
 * Transfer outcomes the handler turns into error codes; code is a mutable byte that stays 0 unless
 * assigned.
 */
package com.example.blesdk.internal.obfuscated;

public enum ResponseStatus {
    REPORT_FROM_DEVICE,
    REFUSED_BY_DEVICE,
    TIMEOUT_RECEIVE_RESPONSE,
    DATA_READER_ERROR;

    public byte code;

    ResponseStatus() {
    }
}
