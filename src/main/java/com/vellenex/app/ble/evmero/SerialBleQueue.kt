package com.vellenex.app.ble.evmero

import android.os.Handler
import android.os.Looper

/**
 * Runs BLE operations strictly one at a time. Each op receives a completion callback;
 * if it is not called within the op's timeout ([opTimeoutMs] by default), [onError] is
 * told about the timeout and the queue moves on to the next op.
 */
internal class SerialBleQueue(
    private val onError: (op: String, Exception) -> Unit,
    private val opTimeoutMs: Long = DEFAULT_OP_TIMEOUT_MS,
) {
    companion object {
        /** Default watchdog timeout for a single op. */
        private const val DEFAULT_OP_TIMEOUT_MS = 25_000L
    }

    /**
     * Timeouts fire on the main thread, but completions may arrive on any thread, so shared state
     * is guarded by lock.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val queue = ArrayDeque<Triple<String, Long, ((Boolean) -> Unit) -> Unit>>()
    private val lock = Any()
    private var running = false
    private var timeoutRunnable: Runnable? = null

    /** Resolves the op in flight, if any, and moves on to the next one. */
    @Volatile
    private var currentAbort: (() -> Unit)? = null

    /**
     * Finishes the in-flight op without reporting to onError; has no effect when idle or after
     * clear.
     */
    fun abort() {
        currentAbort?.invoke()
    }

    /** FIFO enqueue, pump on first entry. [op] is passed to [onError] on failure. */
    fun enqueue(
        op: String,
        timeoutMs: Long = opTimeoutMs,
        task: ((Boolean) -> Unit) -> Unit,
    ) {
        synchronized(lock) {
            queue.add(Triple(op, timeoutMs, task))
            if (!running) pump()
        }
    }

    /** Puts the op at the head of the queue. */
    fun enqueueFront(
        op: String,
        timeoutMs: Long = opTimeoutMs,
        task: ((Boolean) -> Unit) -> Unit,
    ) {
        synchronized(lock) {
            // Runs after the op in flight; it never preempts it.
            queue.addFirst(Triple(op, timeoutMs, task))
            if (!running) pump()
        }
    }

    fun clear() {
        synchronized(lock) {
            queue.clear()
            // Settle the in-flight op so the now-empty queue goes idle and its late callback
            // is ignored.
            currentAbort?.invoke()
            timeoutRunnable?.let(handler::removeCallbacks)
            timeoutRunnable = null
            // Also disarm the in-flight op's abort, so a later abort() can't resolve
            // a slot that has already been torn down.
            currentAbort = null
        }
    }

    private fun pump() {
        val next = synchronized(lock) {
            // An empty queue marks the queue idle, so the next enqueue restarts pumping.
            queue.removeFirstOrNull()?.also { running = true } ?: run { running = false; null }
        } ?: return
        val (op, opTimeout, task) = next

        // exactly one of { cb, timeout, abort, throw } settles the op
        var settled = false
        // Whichever of callback, timeout, abort or exception arrives first wins; later ones are
        // ignored.
        fun settle(): Boolean = synchronized(lock) {
            if (settled) false else { settled = true; true }
        }

        val timeout = Runnable {
            if (settle()) {
                synchronized(lock) { timeoutRunnable = null; currentAbort = null }
                // Integer seconds: the 25_000 ms default reads as 25.
                onError(op, IllegalStateException("操作超时（${opTimeout / 1000} 秒未收到设备回调）"))
                pump()
            }
        }
        synchronized(lock) { timeoutRunnable = timeout }
        // Armed before the task runs, so a synchronous completion still removes it.
        handler.postDelayed(timeout, opTimeout)
        // The Boolean result is not inspected; success and failure both just advance the queue.
        val cb: (Boolean) -> Unit = {
            if (settle()) {
                synchronized(lock) { timeoutRunnable = null; currentAbort = null }
                handler.removeCallbacks(timeout)
                pump()
            }
        }
        currentAbort = {
            if (settle()) {
                synchronized(lock) { timeoutRunnable = null; currentAbort = null }
                handler.removeCallbacks(timeout)
                pump()
            }
        }
        try {
            task(cb)
        } catch (e: Exception) {
            if (settle()) {
                synchronized(lock) { timeoutRunnable = null }
                handler.removeCallbacks(timeout)
                onError(op, e)
                pump()
            }
        }
    }
}
