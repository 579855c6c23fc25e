package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public interface IG15QRCodeSendListener extends IListener {
    void onG15QRCodeSendSuccess();
    void onG15QRCodeSendFailed();
}
