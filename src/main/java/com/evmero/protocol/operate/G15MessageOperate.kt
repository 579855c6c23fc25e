/*
 * Tracks delivery of a G15 message with a 500 ms timeout on the main thread: startTimeout arms the
 * timeout, and handler cancels it and reports success when the device acknowledges. If no
 * acknowledgement arrives in time, SendTimeoutTask reports failure to the same listener, so
 * setListener must be called before the timeout fires.
 */
package com.evmero.protocol.operate

import android.os.Handler
import android.os.Looper
import com.evmero.protocol.BaseOperate
import com.evmero.protocol.listener.base.IListener
import com.evmero.protocol.listener.data.IG15MessageListener

/**
 * Describe : G15消息
 */
class G15MessageOperate : BaseOperate() {
    private val timeoutHandler = Handler(Looper.getMainLooper())
    private val timeoutTask = SendTimeoutTask()
    lateinit var mG15MessageListener: IG15MessageListener

    override fun handler(value: ByteArray?, listener: IListener?) {
        super.handler(value, listener)
        if (listener != null) {
            mG15MessageListener = listener as IG15MessageListener
            if (value != null && value.size > 10 && value[1] == 0xFE.toByte()) {
                // A frame counts as an acknowledgement when it is longer than 10 bytes, holds 0xFE
                // in byte 1, and bytes 3 and 4 are equal and positive as signed values.
                if (value[3] > 0 && value[3] == value[4]) {
                    //消息发送成功
                    timeoutHandler.removeCallbacks(timeoutTask)
                    mG15MessageListener.onG15MessageSendSuccess()
                }
            }
        }
    }

    fun startTimeout() {
        timeoutHandler.removeCallbacks(timeoutTask)
        timeoutHandler.postDelayed(timeoutTask, 500)
    }

    fun setListener(listener: IG15MessageListener) {
        mG15MessageListener = listener
    }

    inner class SendTimeoutTask : Runnable{
        override fun run() {
            mG15MessageListener.onG15MessageSendFailed()
        }

    }
}
