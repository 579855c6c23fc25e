/*
 * Runs a chunked data transfer to a device: subclasses send frames through onPacket, while this
 * class builds request frames, parses the device's parameter replies and posts results to the
 * listener on the main looper. requestData first sends one init frame, 200 ms later on a temporary
 * thread, listing parameter types 0x01, 0x03, 0x04 and 0x06, the same types parsePacket reads; a
 * 0x02 reply sets the reader cursor, the chunk sizes and the ready flag. Once ready, requestData
 * sends 0x20-headed frames with the next slice, and requestNextChunk sends an 0xA0 frame that
 * announces offset and size. The sequence counter, reader cursors and flags are shared state that
 * reset clears, and failAndReset posts an error code before resetting. Several notify paths cast
 * the listener to DataParser, so it must be one.
 */
package com.example.blesdk.internal.obfuscated;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Subclasses implement onPacket to transmit; chunkReader must be assigned before a 0x02 reply or a
 * ready requestData, since both dereference it without a null check.
 */
public abstract class BleCommandHandler {

    /**
     * Both handlers use the main looper; in this class workHandler holds just the timeout check,
     * so cancelPending can empty it without dropping listener posts queued on mainHandler.
     */
    public final Handler mainHandler;
    public final Handler workHandler;
    /**
     * checkTimeout reports a timeout only while this is true; reset clears it.
     */
    public boolean receiving;
    /**
     * When true, checkTimeout returns without reporting anything.
     */
    public boolean cancelled;
    public ChunkReader chunkReader;
    /**
     * -1 is the idle value that reset restores.
     */
    public int pendingCode;
    /**
     * Taken from the last byte of a 0x02 reply; requestData sends chunk data only while it is
     * true.
     */
    public boolean ready;
    /**
     * Defaults 4096 and 240 hold until a 0x02 reply overwrites them and copies them into
     * chunkReader.chunkLimit and maxChunk.
     */
    public int maxPacketSize;
    public int maxChunkSize;
    public final SequenceState sequence;
    public final Listener listener;
    /**
     * Stays null until a 0x03 reply arrives; featureTwo likewise waits for a 0x04 reply.
     */
    public Boolean featureOne = null;
    public Boolean featureTwo = null;
    /**
     * Set by sendInitCommands; while false, requestData schedules the init frame instead of
     * sending data, and reset clears it so the next call resends init.
     */
    public boolean initialized;
    /**
     * Blocks a second init from being scheduled while one is pending; the init task clears it in
     * its finally block.
     */
    private boolean initScheduled;

    public BleCommandHandler(Listener listener) {
        this.pendingCode = -1;
        this.maxPacketSize = 4096;
        this.maxChunkSize = 240;
        this.receiving = false;
        this.cancelled = false;
        this.initialized = false;
        this.listener = listener;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.workHandler = new Handler(Looper.getMainLooper());
        this.sequence = new SequenceState();
    }

    /**
     * Unknown featureOne gives false, featureOne false gives true, and featureOne true also needs
     * featureTwo true; e.g. true with featureTwo still null gives false.
     */
    public final boolean isFeatureEnabled() {
        if (featureOne == null) return false;
        if (!featureOne) return true;
        return featureTwo != null && featureTwo;
    }

    /**
     * Arms checkTimeout 10 000 ms from now; reset removes it through cancelPending before it
     * fires.
     */
    public final void scheduleTimeout() {
        workHandler.postDelayed(this::checkTimeout, 10000);
    }

    /**
     * Removes every callback and message queued on workHandler, which covers any armed timeout.
     */
    public final void cancelPending() {
        workHandler.removeCallbacksAndMessages(null);
    }

    public abstract void onPacket(byte[] packet);

    /**
     * Delivers the value as DataParser.onState(2, value) on the main looper; requestData and
     * requestNextChunk pass a percentage.
     */
    public final void postProgress(int value) {
        mainHandler.post(() -> sendCommandValue(value));
    }

    private void sendCommandValue(int value) {
        ((DataParser)listener).onState(2, value);
    }

    /**
     * Reaches statusListener.onProgress only if one is set when the post runs; parsePacket passes
     * the 0x01 reply value.
     */
    public final void postValue(int value) {
        mainHandler.post(() -> notifyError(value));
    }

    private void notifyError(int value) {
        DataParser.StatusListener listener = ((DataParser)this.listener).statusListener;
        if (listener != null) {
            listener.onProgress(value);
        }
    }

    /**
     * The flag is not passed on: both true and false end in statusListener.onStop when a status
     * listener is set.
     */
    public final void postFlag(boolean flag) {
        mainHandler.post(() -> notifyStatusFlag(flag));
    }

    private void notifyStatusFlag(boolean flag) {
        DataParser.StatusListener statusListener = ((DataParser)listener).statusListener;
        if (statusListener != null) {
            statusListener.onStop();
        }
    }

    public final void postListenerA() {
        mainHandler.post(listener::notifyIdle);
    }

    /**
     * Reached from a 0x03 reply; the flag is not forwarded, and a set status listener gets onStart
     * either way.
     */
    public final void postSecondFlag(boolean flag) {
        mainHandler.post(() -> notifyReady(flag));
    }

    private void notifyReady(boolean flag) {
        DataParser dataParser = (DataParser) this.listener;
        DataParser.StatusListener listener = dataParser.statusListener;
        if (listener != null) {
            if (dataParser.forwarder.featureOne != null) {
                dataParser.forwarder.featureOne.booleanValue();
            }
            if (dataParser.forwarder.featureTwo != null) {
                dataParser.forwarder.featureTwo.booleanValue();
            }
            listener.onStart();
        }
    }

    public final void postListenerE() {
        mainHandler.post(listener::notifyEnd);
    }

    /**
     * Reached from a 0x04 reply and ends the same way as postSecondFlag, in
     * statusListener.onStart.
     */
    public final void postProgressFlag(boolean flag) {
        mainHandler.post(() -> notifyProgressFlag(flag));
    }

    private void notifyProgressFlag(boolean flag) {
        DataParser dataParser = (DataParser) this.listener;
        DataParser.StatusListener listener = dataParser.statusListener;
        if (listener != null) {
            if (dataParser.forwarder.featureOne != null) {
                dataParser.forwarder.featureOne.booleanValue();
            }
            if (dataParser.forwarder.featureTwo != null) {
                dataParser.forwarder.featureTwo.booleanValue();
            }
            listener.onStart();
        }
    }

    public final void postListenerF() {
        mainHandler.post(listener::notifyError);
    }

    public final void postListenerC() {
        mainHandler.post(listener::notifyStop);
    }

    public final void postListenerD() {
        mainHandler.post(listener::notifyStart);
    }

    public final void postListenerB() {
        mainHandler.post(listener::notifyBegin);
    }

    /**
     * The code is posted first but reset runs at once on the calling thread, so state is already
     * cleared when the listener receives it.
     */
    public final void failAndReset(ResponseStatus status) {
        mainHandler.post(() -> sendStatus(status));
        reset();
    }

    /**
     * Maps the status to an error code delivered as onState(7, code): timeout 0x1003, refused
     * 0x1001, reader error 0x1005, any other 0x1100.
     */
    private void sendStatus(ResponseStatus status) {
        DataParser handler = (DataParser) this.listener;
        int errorCode;
        if (status == ResponseStatus.REPORT_FROM_DEVICE) {
            // The byte code is sign-extended to int, so a stored 0x90 arrives as -112.
            errorCode = ResponseStatus.REPORT_FROM_DEVICE.code;
        } else {
            switch (status) {
                case TIMEOUT_RECEIVE_RESPONSE:
                    errorCode = 0x1003;
                    break;
                case REFUSED_BY_DEVICE:
                    errorCode = 0x1001;
                    break;
                case DATA_READER_ERROR:
                    errorCode = 0x1005;
                    break;
                default:
                    errorCode = 0x1100;
                    break;
            }
        }
        handler.onState(7, errorCode);
    }

    /**
     * Runs on the main looper when the armed delay expires; a set cancelled flag suppresses it
     * before the lock is taken.
     */
    public final void checkTimeout() {
        if (cancelled) return;
        // Holding the lock keeps the receiving check and the reset inside failAndReset in one step
        // against a concurrent reset.
        synchronized (this) {
            if (receiving) {
                failAndReset(ResponseStatus.TIMEOUT_RECEIVE_RESPONSE);
            }
        }
    }

    /**
     * Returns to the pre-init state: the next requestData resends init, the sequence restarts at 0
     * and the reader goes back to position 0 with maxChunk 20 and no chunk limit; maxPacketSize,
     * maxChunkSize, featureOne and featureTwo keep their values.
     */
    public final void reset() {
        synchronized (this) {
            pendingCode = -1;
            ready = false;
            receiving = false;
            cancelled = false;
            initialized = false;
            cancelPending();
            sequence.sequence = 0;
            if (chunkReader != null) {
                chunkReader.position = 0;
                chunkReader.chunkBase = 0;
                chunkReader.maxChunk = 20;
                chunkReader.chunkLimit = -1;
            }
        }
    }

    /**
     * Dispatches on protocolType; each case needs an exact payload length and ignores the reply
     * otherwise, and unknown types are ignored too.
     */
    public final void parsePacket(byte protocolType, byte[] payload) {
        // 负载的十六进制文本（结果未使用）
        char[] hexChars = new char[payload.length * 3];
        for (int i = 0; i < payload.length; i++) {
            int v = payload[i] & 0xFF;
            hexChars[i * 3] = HexDigits.HEX_DIGITS[v >>> 4];
            hexChars[i * 3 + 1] = HexDigits.HEX_DIGITS[v & 0x0F];
            hexChars[i * 3 + 2] = ' ';
        }
        new String(hexChars);
        switch (protocolType) {
            case 0x01:
                if (payload.length == 2) {
                    // Little-endian, so bytes 0x34 0x12 give 0x1234; the signed short widens to
                    // int, so 0xFF 0xFF arrives as -1.
                    short bleTypeData = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).getShort();
                    postValue(bleTypeData);
                }
                break;
            case 0x02:
                // The 11 bytes are an int start offset, an int packet size, an unsigned short
                // chunk size and a flag byte: 4 + 4 + 2 + 1.
                if (payload.length == 11) {
                    ByteBuffer buffer = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
                    int startOffset = buffer.getInt();
                    int packetSize = buffer.getInt();
                    // Masking keeps sizes above 32767 positive, so 0xFFFF reads as 65535 instead
                    // of -1.
                    int chunkSize = buffer.getShort() & 0xFFFF;
                    // Only 0x01 marks ready; any other byte clears it.
                    boolean readyFlag = buffer.get() == 0x01;
                    // Rejects a start outside 0..length or a size below -1, leaving every field
                    // including ready unchanged; -1 passes and means no chunk limit for the
                    // reader.
                    if (startOffset < 0 || startOffset > chunkReader.length || packetSize < -1) {
                        break;
                    }
                    chunkReader.position = startOffset;
                    maxPacketSize = packetSize;
                    chunkReader.chunkLimit = maxPacketSize;
                    maxChunkSize = chunkSize;
                    chunkReader.maxChunk = maxChunkSize;
                    ready = readyFlag;
                }
                break;
            case 0x03:
                if (payload.length == 2) {
                    short supportFuncData = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).getShort();
                    // Only bit 0 counts, so 0x0003 and 0x0001 both give true and 0x0002 gives
                    // false.
                    featureOne = (supportFuncData & 0x0001) != 0;
                    postSecondFlag(featureOne);
                }
                break;
            case 0x04:
                if (payload.length == 2) {
                    short bleCtrlData = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).getShort();
                    featureTwo = (bleCtrlData & 0x0001) != 0;
                    postProgressFlag(featureTwo);
                }
                break;
            case 0x06:
                if (payload.length == 1) {
                    byte wearStatus = payload[0];
                    // Values other than 0x00 and 0x01 post nothing.
                    if (wearStatus == 0x01) {
                        postFlag(true);
                    } else if (wearStatus == 0x00) {
                        postFlag(false);
                    }
                }
                break;
        }
    }

    /**
     * Builds a 10-byte frame of 0x92, the sequence byte, then the pairs (0x01,0), (0x03,0),
     * (0x04,0), (0x06,0), sends it and arms the timeout.
     */
    private void sendInitCommands() {
        initialized = true;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(0x92);
        // ByteArrayOutputStream.write keeps the low 8 bits, so a counter that has wrapped to -128
        // is sent as 0x80.
        bos.write(sequence.sequence++);
        // OutputStream.write(byte[]) declares IOException, so these writes need a catch to
        // compile.
        try {
            ByteBuffer bleTypeBuffer = ByteBuffer.allocate(2);
            bleTypeBuffer.put((byte) 0x01);
            bleTypeBuffer.put((byte) 0x00);
            bos.write(bleTypeBuffer.array());

            ByteBuffer supportBuffer = ByteBuffer.allocate(2);
            supportBuffer.put((byte) 0x03);
            supportBuffer.put((byte) 0x00);
            bos.write(supportBuffer.array());

            ByteBuffer bleCtrlBuffer = ByteBuffer.allocate(2);
            bleCtrlBuffer.put((byte) 0x04);
            bleCtrlBuffer.put((byte) 0x00);
            bos.write(bleCtrlBuffer.array());

            ByteBuffer wearBuffer = ByteBuffer.allocate(2);
            wearBuffer.put((byte) 0x06);
            wearBuffer.put((byte) 0x00);
            bos.write(wearBuffer.array());
        } catch (Exception e) {
            e.printStackTrace();
        }


        onPacket(bos.toByteArray());
        // Armed after sending; when it fires it reports TIMEOUT_RECEIVE_RESPONSE only if receiving
        // is set and cancelled is not.
        scheduleTimeout();
    }

    /**
     * The six callbacks are posted by postListenerA to F: A notifyIdle, B notifyBegin, C
     * notifyStop, D notifyStart, E notifyEnd, F notifyError.
     */
    public interface Listener {

        void notifyIdle();

        void notifyBegin();

        void notifyStop();

        void notifyStart();

        void notifyEnd();

        void notifyError();
    }

    /**
     * Has three outcomes: schedule the init frame if not yet initialized, send the next data slice
     * when ready and the chunk is unfinished, or arm the timeout once the chunk is complete.
     */
    public final void requestData() {
        if (!initialized) {
            // The flag check and set happen under the lock, so two threads calling at once
            // schedule only one init.
            synchronized (this) {
                if (initScheduled) return;
                initScheduled = true;
            }
            // A new HandlerThread per init; quitSafely in the finally lets it end after its single
            // task.
            HandlerThread thread = new HandlerThread("Get All Info");
            thread.start();
            Handler handler = new Handler(thread.getLooper());
            // 延迟 200 毫秒
            handler.postDelayed(() -> {
                try {
                    sendInitCommands();
                } finally {
                    // Cleared in finally so a throwing sendInitCommands still lets a later call
                    // schedule init again.
                    synchronized (this) {
                        initScheduled = false;
                    }
                    thread.quitSafely();
                }
            }, 200);
            return;
        }
        // Needs a 0x02 reply with its ready flag after init.
        if (ready && !chunkReader.isChunkComplete()) {
            // 构建请求头（0x20+序列）
            ByteBuffer reqBuffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
            // The header is 2 bytes, and readChunkLimited(2) subtracts them from maxChunk, so with
            // maxChunk 240 at most 238 data bytes follow.
            reqBuffer.put((byte) 0x20);
            reqBuffer.put(sequence.sequence++);
            byte[] requestHeader = reqBuffer.array();
            try {
                // 读取当前分包数据
                byte[] chunkData = chunkReader.readChunkLimited(requestHeader.length);
                // 合并发送数据
                byte[] fullPacket = new byte[requestHeader.length + chunkData.length];
                System.arraycopy(requestHeader, 0, fullPacket, 0, requestHeader.length);
                System.arraycopy(chunkData, 0, fullPacket, requestHeader.length, chunkData.length);
                onPacket(fullPacket);
            } catch (IOException e) {
                e.printStackTrace();
                failAndReset(ResponseStatus.DATA_READER_ERROR);
            }
            // Integer percent of data read, e.g. position 1190 of 4760 gives 25.
            postProgress(chunkReader.position * 100 / chunkReader.length);
        } else if (chunkReader != null && chunkReader.isChunkComplete()) {
            // Reached when the chunk is complete: no data is sent, only the timeout is armed while
            // awaiting the device.
            scheduleTimeout();
        }
    }


    /**
     * Announces the next chunk with its start offset and size, and sends its first slice in the
     * same frame.
     */
    public final void requestNextChunk() {
        final int currentPos = chunkReader.position;           // 记录当前读取起点
        final int chunkLimit = chunkReader.chunkLimit;          // 分包限制（-1 表示无限制）
        final int remaining = chunkReader.length - currentPos;

        int chunkSize;
        // Example: with chunkLimit 1000 and 300 bytes left the size is 300; with no limit it is
        // all 300 remaining.
        if (chunkLimit == -1) {
            // 无限制模式：读取全部剩余数据
            chunkSize = remaining;
        } else {
            chunkSize = Math.min(remaining, chunkLimit);
            // Moving chunkBase here makes isChunkComplete and readChunkLimited count the new chunk
            // from this offset.
            chunkReader.chunkBase = chunkReader.position;

        }

        // 构建请求头
        ByteBuffer reqBuffer = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN);
        // The header is 10 bytes: 0xA0, the sequence byte, then little-endian int offset and int
        // size.
        reqBuffer.put((byte) 0xA0);
        reqBuffer.put(sequence.sequence++);
        reqBuffer.putInt(currentPos);       // 当前起始位置
        reqBuffer.putInt(chunkSize);        // 总读取长度（可能跨多个分包）
        byte[] requestHeader = reqBuffer.array();
        try {
            // readChunk(10) leaves room for the header, so maxChunk 240 allows 230 data bytes.
            byte[] chunkData = chunkReader.readChunk(requestHeader.length);
            byte[] fullPacket = new byte[requestHeader.length + chunkData.length];
            System.arraycopy(requestHeader, 0, fullPacket, 0, requestHeader.length);
            System.arraycopy(chunkData, 0, fullPacket, requestHeader.length, chunkData.length);
            onPacket(fullPacket);
        } catch (IOException e) {
            e.printStackTrace();
            failAndReset(ResponseStatus.DATA_READER_ERROR);
        }
        // Same integer percent as requestData, computed after the cursor has advanced.
        postProgress(chunkReader.position * 100 / chunkReader.length);
    }
}
