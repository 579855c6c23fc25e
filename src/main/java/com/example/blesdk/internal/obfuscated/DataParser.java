/*
 * Feeds a byte array through the shared DataForwarder and turns the handler's lifecycle
 * notifications into numeric states for statusListener. parse attaches a new ChunkReader over the
 * input and copies the forwarder's chunk and packet limits onto it. It then requests data if the
 * feature check passes, and payloads come back to dataListener through DataForwarder.
 */
package com.example.blesdk.internal.obfuscated;

public final class DataParser implements DataForwarder.ForwarderOwner {

    public final DataForwarder forwarder = new DataForwarder(this);

    public StatusListener statusListener;

    public RawDataListener dataListener;

    public final void parse(byte[] input) {
        BleCommandHandler handler = forwarder;
        ByteSource source = new ByteSource(input);
        try {
            // Attach a fresh reader over the input and start reading when the handler allows it
            ChunkReader reader = new ChunkReader(source);
            handler.chunkReader = reader;
            reader.length = input.length;
            // The reader is attached to the handler before its fields are set, so the handler's
            // chunkReader is the reader configured here.
            reader.finished = reader.hasPotMarker();
            ChunkReader current = handler.chunkReader;
            current.maxChunk = handler.maxChunkSize;
            current.chunkLimit = handler.maxPacketSize;
            handler.isFeatureEnabled();
            if (handler.isFeatureEnabled() && handler.chunkReader != null) {
                handler.requestData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup exception resets the handler with DATA_READER_ERROR instead of reaching
            // the caller.
            handler.failAndReset(ResponseStatus.DATA_READER_ERROR);
        }
    }

    @Override
    public final void notifyEnd() {
        boolean completed = forwarder.chunkReader.finished;
        // Reports 6 when the reader's finished flag is set and 5 otherwise, both with detail 0.
        int value = completed ? 6 : 5;
        onState(value, 0);
    }

    @Override
    public final void notifyStart() {
        onState(4, 0);
    }

    /**
     * With no status listener set, the state is dropped.
     */
    public final void onState(int state, int detail) {
        var listener = statusListener;
        if (listener != null) listener.onState(state, detail);
    }

    @Override
    public final void notifyError() {
        onState(7, 4100);
    }

    @Override
    public final void notifyIdle() {
        onState(0, 0);
    }

    @Override
    public final void notifyBegin() {
        onState(1, 0);
    }

    @Override
    public final void notifyStop() {
        onState(3, 0);
    }

    public interface RawDataListener {
        void onBytes(byte[] data);
    }

    public interface StatusListener {
        void onState(int code, int data);

        void onStart();

        void onStop();

        void onProgress(int percent);
    }
}
