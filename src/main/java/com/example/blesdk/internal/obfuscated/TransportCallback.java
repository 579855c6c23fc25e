/*
 * Methods a transport invokes on open, text, binary data, close, abort and write results.
 */
package com.example.blesdk.internal.obfuscated;

public interface TransportCallback {

    void onOpen();


    void onText(String text);


    void onData(byte[] data);


    void onClose(String reason);


    void onAbort();

    void onWriteComplete();

    void onWriteFailed();
}
