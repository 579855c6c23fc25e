/*
 * Keeps a read cursor over a ByteSource and returns slices sized for outgoing frames: maxChunk
 * caps a whole frame including the caller's header bytes, and chunkLimit, unless -1, caps how much
 * belongs to one chunk counted from chunkBase. length starts at 0, so the owner must set it before
 * reading; the handler updates the cursor fields from device replies and resets them.
 */
package com.example.blesdk.internal.obfuscated;

import java.io.IOException;

public final class ChunkReader {

    public final ByteSource source;
    public int length;      // 数据总长度
    public boolean finished = false;
    public int position;    // 当前读取位置
    public int chunkBase = 0;
    public int maxChunk;
    public int chunkLimit = -1;  // 当前包确认的数据长度

    public ChunkReader(ByteSource source) {
        position = 0;
        maxChunk = 20;
        this.source = source;
    }

    /**
     * Reads the first 4 bytes and compares the first three with 'P', 'O', 'T'; data shorter than 4
     * bytes gives false.
     */
    public final boolean hasPotMarker() {
        if (length < 4) {
            return false;
        }
        byte[] marker = new byte[4];
        int readLen = source.read(0, marker, 4);
        return readLen == 4
                && marker[0] == 'P'
                && marker[1] == 'O'
                && marker[2] == 'T';
    }

    // 不按当前分包剩余长度限制的读取
    public final byte[] readChunk(int offset) throws IOException {
        // Example: no limit, length 1000, maxChunk 240 and offset 10 give 230 bytes; at position
        // 900 the clip leaves 100.
        int maxCanRead = Math.min(chunkLimit == -1 ? length : chunkLimit, maxChunk - offset);
        if (position + maxCanRead > length) {
            maxCanRead = length - position;
        }
        if (maxCanRead < 0) {
            maxCanRead = 0;
        }
        byte[] rawData = new byte[maxCanRead];
        int actualRead = source.read(position, rawData, maxCanRead);
        if (actualRead < 0) {
            throw new IOException("read data failed");
        }
        byte[] finalData = new byte[actualRead];
        System.arraycopy(rawData, 0, finalData, 0, actualRead);
        position += actualRead;
        return finalData;
    }

    //带分包条件
    public final byte[] readChunkLimited(int offset) throws IOException {
        int maxCanRead = Math.min(chunkLimit == -1 ? length : chunkLimit, maxChunk - offset);
        // Example: chunkLimit 500, chunkBase 0, position 400, maxChunk 240 and offset 2 give
        // min(500, 238) = 238, cut to 100 so the chunk ends exactly at 500.
        if (chunkLimit != -1 && (position - chunkBase) + maxCanRead > chunkLimit) {
            maxCanRead = chunkLimit - (position - chunkBase);
        }
        int remaining = length - position; // 剩余可读长度
        int readLen = Math.min(maxCanRead, remaining);
        if (readLen < 0) {
            readLen = 0;
        }

        byte[] rawData = new byte[readLen];
        int actualRead = source.read(position, rawData, readLen);
        if (actualRead < 0) {
            throw new IOException("read data failed");
        }

        // 确保数组大小正确
        byte[] finalData = new byte[actualRead];
        System.arraycopy(rawData, 0, finalData, 0, actualRead);
        position += actualRead;
        return finalData;
    }


    /**
     * With a limit the chunk is done after chunkLimit bytes past chunkBase or at the end of data,
     * e.g. base 500, limit 500, position 1000.
     */
    public final boolean isChunkComplete() {
        if (chunkLimit == -1) {
            return position == length; // 全部读完
        } else {
            return (position - chunkBase == chunkLimit) || (position == length);
        }
    }
}
