package com.evmero.protocol.util.ai;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.evmero.protocol.util.thread.HBThreadPools;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
/** Crops an AI-drawn image into the three watch-face sizes: big, scaled (half) and preview (a third). */
public class AiImageCropManager {
    public interface OnAiDrawImageCropListener {
        void onAiWatchFaceCropFailed();
        void onAiWatchFaceCropped(AiCropWatchFaceBitmap big, AiCropWatchFaceBitmap scale, AiCropWatchFaceBitmap preview);
    }
    private static final AiImageCropManager INSTANCE = new AiImageCropManager();
    public static AiImageCropManager getInstance() { return INSTANCE; }

    public void cropAiDrawImage2WatchFace(String path, int width, int height, boolean round, OnAiDrawImageCropListener listener) {
        HBThreadPools.getInstance().execute(() -> {
            Bitmap src = BitmapFactory.decodeFile(path);
            if (src == null || width <= 0 || height <= 0) {
                HBThreadPools.getInstance().postOnUIThread(listener::onAiWatchFaceCropFailed);
                return;
            }
            // Centre-crop to the dial's aspect ratio, then scale.
            float want = (float) width / height;
            int cw = src.getWidth(), ch = src.getHeight();
            if ((float) cw / ch > want) cw = Math.round(ch * want); else ch = Math.round(cw / want);
            Bitmap cropped = Bitmap.createBitmap(src, (src.getWidth() - cw) / 2, (src.getHeight() - ch) / 2, cw, ch);
            Bitmap big = Bitmap.createScaledBitmap(cropped, width, height, true);
            Bitmap scale = Bitmap.createScaledBitmap(cropped, Math.max(1, width / 2), Math.max(1, height / 2), true);
            Bitmap preview = Bitmap.createScaledBitmap(cropped, Math.max(1, width / 3), Math.max(1, height / 3), true);
            HBThreadPools.getInstance().postOnUIThread(() -> listener.onAiWatchFaceCropped(
                new AiCropWatchFaceBitmap(big), new AiCropWatchFaceBitmap(scale), new AiCropWatchFaceBitmap(preview)));
        });
    }
}
