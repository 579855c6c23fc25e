package com.evmero.protocol.util.ai;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
/** Sends a dial preview image over the JieLi channel. */
public interface IAiDialJLPreviewSender {
    interface JLTransferListener {
        void onTransferComplete();
        void onTransferFailed();
    }
    void startTransfer(AiCropWatchFaceBitmap bitmap, JLTransferListener listener);
}
