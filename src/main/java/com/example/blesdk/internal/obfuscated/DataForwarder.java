/*
 * Passes each incoming payload on to the owning DataParser's raw-data listener, unless this
 * handler is cancelled.
 */
package com.example.blesdk.internal.obfuscated;

public final class DataForwarder extends BleCommandHandler {

    public final ForwarderOwner owner;

    @Override
    public final void onPacket(byte[] payload) {
        if (cancelled) return;
        // The cast means the owner must be a DataParser.
        var listener = ((DataParser) owner).dataListener;
        if (listener != null) listener.onBytes(payload);
    }

    public interface ForwarderOwner extends BleCommandHandler.Listener {}

    public DataForwarder(ForwarderOwner owner) {
        super(owner);
        this.owner = owner;
    }
}
