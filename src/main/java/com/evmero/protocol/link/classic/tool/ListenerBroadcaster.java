/*
 * Forwards each ClassicEventListener callback it receives to every registered listener, running
 * the calls on the Android main thread. Each callback captures its arguments in an anonymous
 * ListenerAction, dispatch wraps that in a DispatchTask, and the task invokes the action once per
 * listener in registration order.
 */
package com.evmero.protocol.link.classic.tool;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.evmero.protocol.jl.classic.interfaces.listener.ClassicEventListener;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerBroadcaster implements ClassicEventListener {

    /**
     * The copy-on-write list lets addListener run on any thread while a loop iterates. A listener
     * added during a dispatch first hears the next event, and one added twice is called twice.
     */
    private final List listeners = new CopyOnWriteArrayList();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void addListener(ClassicEventListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    // Delivers the action to all listeners on the main thread
    private void dispatch(ListenerAction action) {
        DispatchTask dispatchTask = new DispatchTask(action);
        // Off the main thread the task is queued and runs later; on it the listeners run before
        // dispatch returns.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            mainHandler.post(dispatchTask);
        } else {
            dispatchTask.run();
        }
    }

    @Override
    public void onStateChange(final BluetoothDevice device, final UUID profile, final int newState) {
        dispatch(new ListenerAction() {
            @Override
            public void invoke(ClassicEventListener listener) {
                listener.onStateChange(device, profile, newState);
            }
        });
    }

    @Override
    public void onDataReceived(final BluetoothDevice device, final UUID profile, final byte[] value) {
        // A null payload is dropped, so listeners never receive null bytes.
        if (value != null) {
            dispatch(new ListenerAction() {
                @Override
                public void invoke(ClassicEventListener listener) {
                    listener.onDataReceived(device, profile, value);
                }
            });
        }
    }

    @Override
    public void onDeviceChanged(final BluetoothDevice device) {
        dispatch(new ListenerAction() {
            @Override
            public void invoke(ClassicEventListener listener) {
                listener.onDeviceChanged(device);
            }
        });
    }

    private class DispatchTask implements Runnable {

        private final ListenerAction action;

        public DispatchTask(ListenerAction action) {
            this.action = action;
        }


        @Override
        public void run() {
            // An exception thrown by one listener ends this loop, so the listeners after it miss
            // that event.
            if (this.action != null && !listeners.isEmpty()) {
                Iterator it = listeners.iterator();
                while (it.hasNext()) {
                    ClassicEventListener listener = (ClassicEventListener) it.next();
                    this.action.invoke(listener);
                }
            }
        }
    }

    private static abstract class ListenerAction {
        public abstract void invoke(ClassicEventListener listener);
    }
}
