/*
 * Runs one firmware transfer at a time over a BLE passthrough channel, from loading the file to
 * finishing or failing. A start request runs on the main thread and reads the file on a worker
 * thread. Once the bytes are in, it opens a passthrough channel and waits for idle. When the
 * channel reports ready, startOta builds a DataParser: its outgoing packets go through sendPacket,
 * and its status callbacks drive the handshake, progress and finish. onData decodes device
 * notifications and steers the parser's forwarder. Each step compares its session with
 * currentSession, so events for an ended session are ignored. Every exit goes through endSession,
 * which clears timers and releases the channel once per session.
 */
package com.example.blesdk.internal.obfuscated

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.example.blesdk.callback.BlePassthroughCallback
import com.example.blesdk.callback.BlePassthroughWriteCallback
import com.example.blesdk.callback.OnFileTransferCallback
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.UUID

object OtaTransferController {

    val serviceUuid: UUID = UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb")
    val notifyUuid: UUID = UUID.fromString("0000ff14-0000-1000-8000-00805f9b34fb")
    val writeUuid: UUID = UUID.fromString("0000ff15-0000-1000-8000-00805f9b34fb")

    /**
     * Session start, file-load results and both timeouts run on this main-thread handler.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the active transfer, or null. A non-null value rejects a new start, and identity
     * checks against it let callbacks from an ended session return early.
     */
    var currentSession: TransferSession? = null
    /** 一次 OTA 传输的状态。 */
    class TransferSession(val callback: OnFileTransferCallback) {
        /**
         * Stays zero until openPassthroughChannel returns an id; endSession removes the
         * passthrough only when this is non-zero.
         */
        var connectionId: Long = 0L
        /**
         * Set once by startOta. While it is non-null a repeated onReady does nothing, and onData
         * drops notifications while it is null.
         */
        var packetSender: DataParser? = null
        /** 文件字节；[onFileLoaded] 置入，[startOta] 消费后置 null。 */
        var pendingData: ByteArray? = null
        /** 固件总字节，用于完成日志。 */
        var fileSize: Int = 0
        /**
         * Pending 30-second handshake timer, cancelled when the parser reports state 0 or when the
         * session ends.
         */
        var prepareTimeout: Runnable? = null
        /**
         * Pending 60-second timer covering the background file read; onFileLoaded clears it.
         */
        var loadTimeout: Runnable? = null
        /**
         * Set by endSession so that a second attempt to end the same session returns false and the
         * user callback fires only once.
         */
        var finished = false
        /**
         * Monotonic start time used for the cost figure in the finish and failure logs.
         */
        val startTime: Long = SystemClock.elapsedRealtime()
    }

    @JvmStatic
    fun startFileTransfer(filePath: String, callback: OnFileTransferCallback) {
        // Posting makes beginSession run on the main thread whatever thread the caller uses.
        mainHandler.post { beginSession(callback, filePath) }
    }

    /** 尚无进行中的会话时才开始；否则直接回调失败。 */
    fun beginSession(callback: OnFileTransferCallback, filePath: String) {
        if (currentSession != null) {
            callback.onFail(8450)
            return
        }
        val session = TransferSession(callback)
        currentSession = session
        // The load timer is armed before the reader thread starts, so a read that never posts back
        // still ends the session with 8451.
        val timeout = Runnable { onLoadTimeout(session) }
        session.loadTimeout = timeout
        mainHandler.postDelayed(timeout, 60000L)
        // File I/O runs on its own thread to keep it off the main looper.
        Thread { readFileAsync(filePath, session) }.start()
    }

    /** 在后台线程读取文件，结果投递回主线程。 */
    fun readFileAsync(filePath: String, session: TransferSession) {
        val data = try {
            val file = File(filePath)
            // Only regular files from 1 byte up to 67,108,864 bytes (64 MiB) are read; missing
            // files, directories, empty or larger files, and any thrown error all give null, which
            // onFileLoaded reports as 8451.
            if (file.isFile && file.length() in 1L..67_108_864L) file.readBytes() else null
        } catch (_: Throwable) {
            null
        }
        // The session is passed along so onFileLoaded can check it is still current.
        mainHandler.post { onFileLoaded(session, data) }
    }

    /**
     * Main-thread continuation of the read. It drops the result if the session is no longer
     * current, for example after the load timeout failed it. Otherwise it cancels the load timer,
     * keeps non-empty data in pendingData and opens the passthrough channel with a
     * PassthroughChannelCallback. It then starts the idle wait, whose result goes to
     * StartResultHandler.
     */
    fun onFileLoaded(session: TransferSession, data: ByteArray?) {
        if (currentSession !== session) {
            return
        }
        session.loadTimeout?.let { mainHandler.removeCallbacks(it) }
        session.loadTimeout = null
        if (data == null || data.isEmpty()) {
            failSession(session, 8451)
            return
        }
        session.pendingData = data
        session.fileSize = data.size
        Logger.write(Logger.INFO, "TlOta", "ota start size=${data.size}")
        val manager = BleConnectionManager
        session.connectionId = manager.openPassthroughChannel(
            serviceUuid, notifyUuid, writeUuid,
            PassthroughChannelCallback(session),
            true,
        )
        manager.startIdleWait(StartResultHandler(session))
    }

    /**
     * Receives channel events for one session: readiness triggers startOta, notifications become
     * forwarder actions, and loss of the channel fails the session with 8452 or 8456.
     */
    class PassthroughChannelCallback(private val session: TransferSession)
        : BlePassthroughCallback {
        override fun onReady(connectionId: Long) {
            if (currentSession !== session) {
                return
            }
            Logger.write(Logger.INFO, "TlOta", "channel ready")
            startOta(session)
        }

        override fun onData(connectionId: Long, data: ByteArray) {
            if (currentSession !== session) {
                return
            }
            val parser = session.packetSender ?: return
            val forwarder = parser.forwarder
            // A frame is an opcode byte, one skipped byte, then the payload, so frames shorter
            // than 3 bytes carry nothing usable and are dropped.
            if (data.size < 3) {
                return
            }
            val buffer = ByteBuffer.wrap(data)
            val opcode = buffer.get()
            buffer.get()
            when (opcode) {
                // 设备状态上报
                0x90.toByte() -> {
                    val status = buffer.get()
                    when (status) {
                        // Status 0x80 aborts: it stops the response timer, clears transferring and
                        // reports a false result.
                        0x80.toByte() -> {
                            forwarder.cancelTimeout()
                            forwarder.transferring = false
                            forwarder.lastResult = false
                            forwarder.onAborted()
                            forwarder.reportResult(forwarder.lastResult)
                        }
                        // Status 0xFD pauses: it withdraws permission to send data and sets
                        // suspended, so a later status 0 sends no packets.
                        0xFD.toByte() -> {
                            forwarder.cancelTimeout()
                            forwarder.dataPermitted = false
                            forwarder.transferring = false
                            forwarder.suspended = true
                            forwarder.onSuspended()
                        }
                        // Status 0xFE resumes: it rewinds the forwarder and re-sends the step-1
                        // request (0x91, sequence, 1), then restarts the response timer.
                        0xFE.toByte() -> {
                            forwarder.rewind()
                            forwarder.transferring = true
                            forwarder.suspended = false
                            val chunkReader = forwarder.chunkReader
                            val command = ByteBuffer.allocate(3)
                            command.put(0x91.toByte())
                            // Postfix increment sends the current sequence value and advances the
                            // counter for the next command.
                            command.put(chunkReader.sequence++)
                            command.put(1.toByte())
                            forwarder.onBleData(command.array())
                            forwarder.startTimeout()
                        }
                        0xFF.toByte() -> {
                            forwarder.cancelTimeout()
                            forwarder.stopSending()
                            forwarder.complete()
                        }
                        // Status 0 acknowledges a batch: unless suspended, more packets are sent
                        // while sentCount still differs from totalCount.
                        0.toByte() -> {
                            forwarder.cancelTimeout()
                            if (!forwarder.suspended) {
                                val reader = forwarder.dataReader
                                if (reader.sentCount != reader.totalCount) {
                                    forwarder.sendNextPackets()
                                }
                            }
                        }
                        else -> {
                            val error = TransferError.REPORT_FROM_DEVICE
                            error.code = status
                            forwarder.cancelTimeout()
                            forwarder.fail(error)
                        }
                    }
                }
                // 设备对请求的应答
                0x91.toByte() -> {
                    forwarder.cancelTimeout()
                    // For 0x91 the third byte is the step result, and the remaining bytes go to
                    // handleAttribute.
                    val result = buffer.get()
                    val value = ByteArray(buffer.remaining())
                    buffer.get(value, 0, buffer.remaining())
                    forwarder.handleAttribute(result, value)
                    // Result 1 answers the step-1 request; the reply is the step-2 command with
                    // the packet size and a 4-byte checksum of the whole firmware.
                    if (result == 1.toByte()) {
                        val packetSize = forwarder.packetSize
                        val reader = forwarder.dataReader
                        if (reader != null) {
                            try {
                                val firmware = reader.source.data
                                val digest = try {
                                    val md5 = MessageDigest.getInstance("MD5")
                                    md5.update(firmware)
                                    md5.digest()
                                } catch (e: NoSuchAlgorithmException) {
                                    e.printStackTrace()
                                    null
                                }
                                // 取 MD5 前 4 字节作为校验，无法计算时用 0xFFFFFFFF
                                val checksum = if (digest != null) {
                                    ByteArray(4).also { System.arraycopy(digest, 0, it, 0, 4) }
                                } else {
                                    byteArrayOf(-1, -1, -1, -1)
                                }
                                val chunkReader = forwarder.chunkReader
                                // The step-2 command is 9 bytes, little-endian: 0x91, sequence, 2,
                                // packet size as 16 bits, then 4 checksum bytes. For example, a
                                // packet size of 244 is written as F4 00.
                                val command = ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN)
                                command.put(0x91.toByte())
                                command.put(chunkReader.sequence++)
                                command.put(2.toByte())
                                command.putShort(packetSize.toShort())
                                command.put(checksum, 0, 4)
                                forwarder.onBleData(command.array())
                                forwarder.startTimeout()
                            } catch (e: IOException) {
                                e.printStackTrace()
                                forwarder.fail(TransferError.DATA_READER_ERROR)
                            }
                        }
                    } else if (result == 2.toByte()) {
                        if (forwarder.dataPermitted) {
                            forwarder.sendNextPackets()
                        } else {
                            forwarder.cancelTimeout()
                            forwarder.fail(TransferError.REFUSED_BY_DEVICE)
                        }
                    }
                }
                // 设备信息，type-length-value 依次排列
                0x92.toByte() -> {
                    forwarder.cancelTimeout()
                    var rest = ByteArray(buffer.remaining())
                    buffer.get(rest, 0, buffer.remaining())
                    // Each pass takes one entry. The loop stops when 2 or fewer bytes remain, when
                    // a declared length exceeds what is left, or when an entry ends exactly at the
                    // buffer end. Example: 01 02 AA BB 03 01 CC yields type 1 with AA BB, then
                    // type 3 with CC.
                    while (rest.size > 2) {
                        val entry = ByteBuffer.wrap(rest)
                        val type = entry.get()
                        // The length is masked to 0–255 so a high byte is not read as negative.
                        val length = entry.get().toInt() and 0xFF
                        if (length > entry.remaining()) {
                            break
                        }
                        val value = ByteArray(length)
                        entry.get(value)
                        forwarder.handleAttribute(type, value)
                        if (!entry.hasRemaining()) {
                            break
                        }
                        rest = ByteArray(entry.remaining())
                        entry.get(rest)
                    }
                    forwarder.checkVersion()
                    // The transfer begins only when checkVersion passes and a data reader exists.
                    if (forwarder.checkVersion() && forwarder.dataReader != null) {
                        forwarder.beginTransfer()
                    }
                }
            }
        }

        override fun onUnavailable(connectionId: Long, reason: String) {
            if (currentSession !== session) {
                return
            }
            Logger.write(Logger.INFO, "TlOta", "channel unavailable reason=$reason")
            failSession(session, 8452)
        }

        override fun onDisconnected(connectionId: Long) {
            if (currentSession !== session) {
                return
            }
            Logger.write(Logger.INFO, "TlOta", "channel disconnected")
            failSession(session, 8456)
        }
    }

    /** 空闲等待的结果；成功时提高连接优先级，失败时结束会话。 */
    class StartResultHandler(private val session: TransferSession)
        : (Boolean) -> Unit {
        override fun invoke(value: Boolean) {
            if (currentSession !== session) {
                return
            }
            if (!value) {
                // A failed idle wait reports 8450 when linkReady is set and 8456 otherwise.
                val code = if (BleConnectionManager.linkReady)
                    8450 else 8456
                failSession(session, code)
            } else {
                BleConnectionManager.postHighConnectionPriority()
            }
        }
    }

    /**
     * Builds the DataParser once the channel is ready, and returns early if a parser already
     * exists or the session is stale. The parser's packets go to sendPacket, and its states drive
     * the handshake, progress and finish. After start it sends the check bytes and arms a
     * 30-second timer that state 0 must cancel. Any exception during setup fails the session with
     * 8451.
     */
    fun startOta(session: TransferSession) {
        if (session.packetSender != null || currentSession !== session) {
            return
        }
        val data = session.pendingData ?: run {
            failSession(session, 8451); return
        }
        try {
            val parser = DataParser()
            session.packetSender = parser
            parser.onSendBytes = { packet -> sendPacket(session, parser, packet) }
            parser.statusListener = object : DataParser.StatusListener {
                override fun onStart() {
                }

                // 进度状态不记日志。
                override fun onState(state: Int, progress: Int) {
                    if (currentSession !== session) {
                        return
                    }
                    if (state != 2) {
                        Logger.write(Logger.INFO, "TlOta", "status=$state value=$progress")
                    }
                    when (state) {
                        // State 0 confirms the check bytes: it cancels the prepare timer, prepares
                        // the forwarder and sends the step-1 request (0x91, sequence, 1) under the
                        // response timer.
                        0 -> {
                            session.prepareTimeout?.let { mainHandler.removeCallbacks(it) }
                            session.prepareTimeout = null
                            val forwarder = parser.forwarder
                            forwarder.transferring = true
                            forwarder.prepare()
                            val chunkReader = forwarder.chunkReader
                            val command = ByteBuffer.allocate(3)
                            command.put(0x91.toByte())
                            command.put(chunkReader.sequence++)
                            command.put(1.toByte())
                            forwarder.onBleData(command.array())
                            forwarder.startTimeout()
                        }

                        // progress 为 0-100，回调需要 0-1。
                        2 -> session.callback.onProgress(progress.coerceIn(0, 100) / 100f)
                        // 5 与 6 都视为完成。
                        5, 6 -> {
                            // endSession returns false when the session has already ended, so
                            // onFinish cannot follow a failure or repeat.
                            if (endSession(session)) {
                                Logger.write(Logger.INFO, "TlOta", "ota finish size=${session.fileSize} " +
                                    "cost=${SystemClock.elapsedRealtime() - session.startTime}ms")
                                session.callback.onFinish()
                            }
                        }
                        // The low byte of the value is folded into 0x22xx, so 5 becomes failure
                        // code 0x2205.
                        7 -> failSession(session, (progress and 0xff) or 0x2200)
                    }
                }

                override fun onProgress(progress: Int) {
                    // Values arriving here are only logged, labelled as the device version.
                    Logger.write(Logger.INFO, "TlOta", "device version=$progress")
                }

                override fun onStop() {
                }
            }
            parser.start(data)
            // Once the parser holds the bytes, the session drops its own copy.
            session.pendingData = null
            val timeout = Runnable { onPrepareTimeout(session) }
            session.prepareTimeout = timeout
            mainHandler.postDelayed(timeout, 30000L)
            // The check bytes open the handshake; if state 0 does not arrive within 30 seconds,
            // onPrepareTimeout fails the session with 8453.
            parser.forwarder.onBleData(SequenceState.CHECK_BYTES)
        } catch (throwable: Exception) {
            Logger.write(Logger.INFO, "TlOta", "prepare_failed ${throwable::class.java.simpleName}")
            failSession(session, 8451)
        }
    }

    /**
     * Writes one parser packet to the channel. A packet larger than payloadSize is not split; it
     * fails the session with 8454. Each write result goes to a PacketWriteCallback.
     */
    fun sendPacket(session: TransferSession, parser: DataParser, packet: ByteArray) {
        if (currentSession !== session) {
            return
        }
        val manager = BleConnectionManager
        if (packet.size > manager.payloadSize) {
            Logger.write(Logger.INFO, "TlOta", "packet_too_large bytes=${packet.size} max=${manager.payloadSize}")
            failSession(session, 8454)
            return
        }
        manager.writePassthrough(session.connectionId, packet,
            PacketWriteCallback(session, parser))
    }

    class PacketWriteCallback(
        private val session: TransferSession,
        private val parser: DataParser,
    ) : BlePassthroughWriteCallback {
        /**
         * A successful write asks the forwarder for the next data, so packets go out one write at
         * a time; a failed write ends the session with 8455.
         */
        override fun onResult(success: Boolean, status: Int) {
            if (currentSession !== session) {
                return
            }
            if (success) {
                parser.forwarder.requestData()
            } else {
                Logger.write(Logger.INFO, "TlOta", "write failed gattStatus=$status")
                failSession(session, 8455)
            }
        }
    }

    fun onPrepareTimeout(session: TransferSession) {
        // The check makes a timer that fires after its session ended do nothing.
        if (currentSession === session) {
            failSession(session, 8453)
        }
    }

    fun onLoadTimeout(session: TransferSession) {
        if (currentSession === session) {
            failSession(session, 8451)
        }
    }

    /**
     * Reports the code only if this call actually ended the session, so duplicate failures or a
     * failure after finish cause no extra callback.
     */
    fun failSession(session: TransferSession, code: Int) {
        if (endSession(session)) {
            Logger.write(Logger.INFO, "TlOta", "ota failed code=0x${code.toString(16)} " +
                "cost=${SystemClock.elapsedRealtime() - session.startTime}ms")
            session.callback.onFail(code)
        }
    }

    /** 结束当前会话并释放资源；已结束或非当前会话时返回 false。 */
    fun endSession(session: TransferSession): Boolean {
        if (currentSession !== session || session.finished) {
            return false
        }
        session.finished = true
        currentSession = null
        session.loadTimeout?.let { mainHandler.removeCallbacks(it) }
        session.loadTimeout = null
        session.prepareTimeout?.let { mainHandler.removeCallbacks(it) }
        session.prepareTimeout = null
        // Detaching the parser's callbacks keeps late parser events from reaching sendPacket or
        // the status listener.
        session.packetSender?.onSendBytes = null
        session.packetSender?.statusListener = null
        session.packetSender = null
        session.pendingData = null
        // A zero id means the channel was never opened, so there is nothing to remove.
        if (session.connectionId != 0L) {
            BleConnectionManager.postRemovePassthrough(session.connectionId)
        }
        val mgr = BleConnectionManager
        // The idle signal and the priority restore are posted on every end, whether success or
        // failure.
        mgr.postFireIdle()
        mgr.postRestoreConnectionPriority()
        return true
    }
}
