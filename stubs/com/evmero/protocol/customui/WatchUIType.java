package com.evmero.protocol.customui;

import com.evmero.protocol.model.enums.EWatchUIType;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
/** Screen geometry of a dial type: the size of the big watch-face image and whether it is round. */
public class WatchUIType {
    private final int bigBitmapWidth;
    private final int bigBitmapHeight;
    private final boolean roundScreen;
    protected WatchUIType(int width, int height, boolean round) { bigBitmapWidth = width; bigBitmapHeight = height; roundScreen = round; }
    public static WatchUIType getInstance(EWatchUIType type) {
        if (type == null) return null;
        switch (type) {
            case RECT_JL_240_284: return new WatchUIType(240, 284, false);
            case RECT_JL_240_280: return new WatchUIType(240, 280, false);
            case ROUND_JL_360: return new WatchUIType(360, 360, true);
            case ROUND: return new WatchUIType(240, 240, true);
            default: return new WatchUIType(240, 240, false);
        }
    }
    public int getBigBitmapWidth() { return bigBitmapWidth; }
    public int getBigBitmapHeight() { return bigBitmapHeight; }
    public boolean isRoundScreen() { return roundScreen; }
}
