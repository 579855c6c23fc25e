package com.evmero.protocol.util.ai;

import com.bluetrum.abpartool.utils.ImageUtils;
import com.evmero.protocol.VPOperateManager;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
/** The default JieLi sender: the image's raw pixels go to the device as UI data in one block. */
public class AiDialJLPreviewSenderImpl implements IAiDialJLPreviewSender {
    @Override
    public void startTransfer(AiCropWatchFaceBitmap bitmap, JLTransferListener listener) {
        if (bitmap == null || bitmap.bitmap == null) {
            if (listener != null) listener.onTransferFailed();
            return;
        }
        byte[] raw = ImageUtils.getRawImageData(bitmap.bitmap);
        VPOperateManager.getInstance().sendUiData(code -> {
            if (listener == null) return;
            if (code == 0) listener.onTransferComplete(); else listener.onTransferFailed();
        }, raw);
    }
}
