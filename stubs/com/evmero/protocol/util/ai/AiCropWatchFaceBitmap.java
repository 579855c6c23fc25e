package com.evmero.protocol.util.ai;

import android.graphics.Bitmap;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
/** A watch-face image cropped to one of the dial's sizes. */
public class AiCropWatchFaceBitmap {
    public Bitmap bitmap;
    public int width;
    public int height;
    public AiCropWatchFaceBitmap() {}
    public AiCropWatchFaceBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) { width = bitmap.getWidth(); height = bitmap.getHeight(); }
    }
    public Bitmap getBitmap() { return bitmap; }
}
