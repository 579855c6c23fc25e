package com.bluetrum.abpartool;

// Stand-in for com.bluetrum.abpartool (Bluetrum's image packer), written from the app's calls; not the library's code.
/**
 * Packs raw RGB565 pixels into a dial image block: a 12-byte header ("PAR", flags, width,
 * height, pixel length) followed by the pixels. Returns null when the sizes do not match.
 */
public final class ParTool {
    private ParTool() {}
    public static byte[] rawToPar(byte[] raw, int width, int height, boolean p569x, boolean compress, boolean alpha) {
        if (raw == null || width <= 0 || height <= 0 || raw.length != width * height * 2) return null;
        byte[] out = new byte[12 + raw.length];
        out[0] = 'P'; out[1] = 'A'; out[2] = 'R';
        out[3] = (byte) ((p569x ? 1 : 0) | (compress ? 2 : 0) | (alpha ? 4 : 0));
        out[4] = (byte) width; out[5] = (byte) (width >> 8);
        out[6] = (byte) height; out[7] = (byte) (height >> 8);
        int n = raw.length;
        out[8] = (byte) n; out[9] = (byte) (n >> 8); out[10] = (byte) (n >> 16); out[11] = (byte) (n >> 24);
        System.arraycopy(raw, 0, out, 12, n);
        return out;
    }
}
