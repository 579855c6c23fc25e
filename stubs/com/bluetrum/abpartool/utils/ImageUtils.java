package com.bluetrum.abpartool.utils;

import android.graphics.Bitmap;

// Stand-in for com.bluetrum.abpartool (Bluetrum's image packer), written from the app's calls; not the library's code.
public final class ImageUtils {
    private ImageUtils() {}
    /** The bitmap's pixels as RGB565, two bytes each, little-endian, row by row. */
    public static byte[] getRawImageData(Bitmap bitmap) {
        if (bitmap == null) return new byte[0];
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        byte[] out = new byte[px.length * 2];
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int v = ((c >> 8) & 0xF800) | ((c >> 5) & 0x07E0) | ((c >> 3) & 0x001F);
            out[2 * i] = (byte) v;
            out[2 * i + 1] = (byte) (v >> 8);
        }
        return out;
    }
}
