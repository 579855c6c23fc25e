/*
 * Turns command acknowledgements into status callbacks delivered through its handler. onResponse
 * and onFail both post a Message whose what is a status or error code and whose obj is a data id.
 * onMessage then treats a what equal to Byte2Int of 0 as success and anything else as failure. A
 * CommonStatusCallback hears about every id, while any other callback is reached only for the id
 * held in customStatusId.
 */
package com.example.blesdk.internal.obfuscated;

import android.os.Message;

import com.example.blesdk.blering.BaseAnswerCallback;
import com.example.blesdk.blering.BaseDataCallback;
import com.example.blesdk.callback.status.CommonStatusCallback;
import com.example.blesdk.callback.status.CustomStatusCallback;
import com.example.blesdk.rwbaselibrary.HandlerCallback;
import com.example.blesdk.utils.ByteConvertUtil;

/**
 * Dispatches device command acks through a handler.
 */
public final class DeviceAnswerHandler implements ResponseHandler, HandlerCallback {

    /** Handler that delivers the callbacks. */
    public final WeakHandler<DeviceAnswerHandler> handler;

    /** External callback to notify. */
    public final BaseAnswerCallback answerCallback;

    /** Custom status data id, -1 if none. */
    public final int customStatusId;

    public DeviceAnswerHandler(int customStatusId, BaseAnswerCallback answerCallback) {
        this.customStatusId = customStatusId;
        this.answerCallback = answerCallback;
        this.handler = new WeakHandler<>(this);
    }

    /**
     * Leaves customStatusId at -1, so a callback that is not a CommonStatusCallback is invoked
     * only for a message whose id is -1.
     */
    public DeviceAnswerHandler(BaseAnswerCallback answerCallback) {
        customStatusId = -1;
        this.answerCallback = answerCallback;
        this.handler = new WeakHandler<>(this);
    }

    /**
     * The response byte becomes what via Byte2Int and the dataType becomes obj. onFail uses the
     * same layout, so onMessage can read both paths alike.
     */
    @Override
    public void onResponse(byte response, int dataType) {
        StringBuilder callId = new StringBuilder();
        callId.append(Thread.currentThread().getName()).append(" msgid ").append(dataType);
        Logger.log(Logger.defaultLevel, new Object[]{"DeviceAnswerCallback", "onAnswer", callId.toString()});
        Message message = Message.obtain();
        message.what = ByteConvertUtil.Byte2Int(response);
        message.obj = dataType;
        handler.sendMessage(message);
    }

    @Override
    public void onValue(Object validArg) {
        // no-op
    }

    @Override
    public int[] getValues() {
        return new int[]{532, 769, 772, 518, 526, 628};
    }

    /**
     * Here what holds the error type and obj holds the id passed in as value, mirroring the layout
     * onResponse uses.
     */
    @Override
    public void onFail(int value, int errorType) {
        Message message = Message.obtain();
        message.obj = value;
        message.what = errorType;
        handler.sendMessage(message);
    }

    @Override
    public void onMessage(Message message) {
        Logger.log(Logger.defaultLevel, new Object[]{"DeviceAnswerCallback", "onMessage", Thread.currentThread().getName() + " " + message.obj});
        // Both posters box an int into obj, so this cast holds for every message they send.
        int id = ((Integer) message.obj).intValue();
        // Success is tested with the same Byte2Int conversion onResponse applied, so a zero
        // response byte matches here.
        if (message.what == ByteConvertUtil.Byte2Int((byte) 0)) {
            BaseAnswerCallback baseAnswerCallback = answerCallback;
            if (baseAnswerCallback instanceof CommonStatusCallback) {
                ((CommonStatusCallback) baseAnswerCallback).onSuccess(id);
                return;
            } else {
                if (id == customStatusId) {
                    ((CustomStatusCallback) baseAnswerCallback).onSuccess();
                    return;
                }
                return;
            }
        }
        BaseAnswerCallback baseAnswerCallback2 = answerCallback;
        if (baseAnswerCallback2 instanceof CommonStatusCallback) {
            ((CommonStatusCallback) baseAnswerCallback2).onFail(id, message.what);
        } else if (id == customStatusId) {
            ((CustomStatusCallback) baseAnswerCallback2).onFail(message.what);
        }
    }

    @Override
    public BaseDataCallback getCallback() {
        return answerCallback;
    }
}
