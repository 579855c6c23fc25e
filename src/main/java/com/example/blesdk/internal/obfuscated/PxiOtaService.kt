/*
 * Runs a firmware upload over the PXI write path as a command and reply exchange that onReceive
 * advances. A type 14 message with opcode 0x27 loads the MTU, object size and PRN threshold, then
 * requests an object at offset 0. Each 0x25 reply starts a batch from buildFrames. Each 0x17 reply
 * carries the device's running 16-bit sum, which must match expectedCrc before the next batch, a
 * new object or the 0x18 end command is sent. A 0x18 reply triggers a reset and onFinish. Progress
 * lives in the object's fields, so fileData, fileSize, fileChecksum, fileCallBack and running must
 * hold their values before the first message arrives.
 */
package com.example.blesdk.internal.obfuscated

import android.os.Handler
import android.os.Looper
import com.example.blesdk.callback.OnFileTransferCallback

/** PXI 通道 OTA：按 object 分页创建，逐包 16 位累加校验。 */
object PxiOtaService {

    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * At most one pending 15-second timer; every received message cancels it.
     */
    var timeoutRunnable: Runnable? = null

    /**
     * Gates both timeout arming and failOta; failOta and the 0x18 reply clear it.
     */
    var running = false

    lateinit var fileCallBack: OnFileTransferCallback

    var fileData = ByteArray(0)

    var fileSize = 0

    /** 已写出的文件字节偏移。 */
    var frameOffset = 0

    /** 当前 object 内已写出的字节数。 */
    var bytesSent = 0

    var mtuSize = 0

    /**
     * Bytes per object; once bytesSent reaches it, the next object is requested at frameOffset.
     */
    var maxObjectSize = 0

    /**
     * Number of frames per batch before a 0x17 reply is expected.
     */
    var prnThreshold = 0

    var chunkLength = 0

    /** 已写出数据的 16 位累加和，与设备回传值比对。 */
    var expectedCrc = 0

    /**
     * Last sum reported by the device.
     */
    var actualCrc = 0

    /** 整文件校验值，随结束命令发送。 */
    var fileChecksum = 0

    var frameIndex = 0

    var frameList = ArrayList<ByteArray>()

    @JvmStatic
    fun onReceive(data: ByteArray) {
        // Any incoming message cancels the pending timeout before it is handled.
        timeoutRunnable?.let { mainHandler.removeCallbacks(it) }
        timeoutRunnable = null
        when (data[0].toInt()) {
            14 -> {
                val opcode = data[2].toInt()
                if (opcode == 0x27) {
                    println("#OP code Error ==> $opcode")
                    println("run new ota flow")
                    println("executer run new ota flow")
                    parseUInt16(data.copyOfRange(5, 7))
                    // Parameter layout, all little-endian: bytes 7–8 are the device sum, 9–12 the
                    // max object size, 13–14 the MTU and 15–16 the PRN threshold. For example, 00
                    // 10 00 00 gives 4096.
                    actualCrc = parseUInt16(data.copyOfRange(7, 9))
                    val b = data.copyOfRange(9, 13)
                    maxObjectSize = (b[0].toInt() and 0xFF) or
                            ((b[1].toInt() shl 8) and 0xFF00) or
                            ((b[2].toInt() shl 16) and 0xFF0000) or
                            ((b[3].toInt() shl 24) and 0xFF000000.toInt())
                    mtuSize = parseUInt16(data.copyOfRange(13, 15))
                    // The sum restarts at 0 so it covers only bytes sent from this point.
                    expectedCrc = 0
                    prnThreshold = parseUInt16(data.copyOfRange(15, 17))
                    Logger.write(Logger.INFO, "PXIOtaService",
                        "initOTAparameter mtu_size [$mtuSize] max_object_size [$maxObjectSize] prn_threshold $prnThreshold")
                    frameOffset = 0
                    sendObjectCreate(0)
                }
            }
            0x25 -> {
                println("#cmd fw object create 开始块文件")
                // A new object starts its byte count from zero.
                bytesSent = 0
                val frames = buildFrames()
                frameList = frames
                frameIndex = 0
                if (frames.isEmpty()) {
                    failOta(15, "PXI write frame list is empty")
                } else {
                    sendCommand(frames[frameIndex])
                }
            }
            0x17 -> {
                // The device's 16-bit sum is in bytes 1–2.
                actualCrc = parseUInt16(data.copyOfRange(1, 3))
                if (actualCrc == expectedCrc) {
                    when {
                        // If the whole file is sent, the end command carries the size in 4 bytes
                        // and the checksum in 2. If the object is full, the next object is created
                        // at frameOffset. Otherwise the next batch is sent.
                        frameOffset >= fileSize -> {
                            println("升级文件传输完成")
                            sendCommand(
                                byteArrayOf(
                                    0x18,
                                    (fileSize and 0xFF).toByte(),
                                    ((fileSize and 0xFF00) shr 8).toByte(),
                                    ((fileSize and 0xFF0000) shr 16).toByte(),
                                    ((fileSize and 0xF000000) shr 24).toByte(),
                                    (fileChecksum and 0xFF).toByte(),
                                    ((fileChecksum and 0xFF00) ushr 8).toByte()
                                )
                            )
                        }
                        bytesSent >= maxObjectSize -> {
                            println("4096块文件传输完成")
                            sendObjectCreate(frameOffset)
                        }
                        else -> {
                            val frames = buildFrames()
                            frameList = frames
                            frameIndex = 0
                            if (frames.isEmpty()) {
                                failOta(15, "PXI write frame list is empty")
                            } else {
                                sendCommand(frames[frameIndex])
                            }
                        }
                    }
                    // For example, 2048 of 8192 bytes sent reports 0.25.
                    fileCallBack.onProgress((frameOffset * 1.0 / fileSize).toFloat())
                } else {
                    failOta(13,
                        "CRC mismatch, expected=$expectedCrc actual=$actualCrc")
                    println("CRC错误 CRC错误")
                }
            }
            0x18 -> {
                // running is cleared first, so the reset command does not arm a timer.
                running = false
                println("#cmd fw upgrade OTA结束")
                val reset = byteArrayOf(0x22, 0x00)
                println("FW Reset")
                sendCommand(reset)
                timeoutRunnable?.let { mainHandler.removeCallbacks(it) }
                timeoutRunnable = null
                fileCallBack.onFinish()
            }
            else -> {
                when (data[0].toInt()) {
                    0x22 -> println("#cmd CMD_FW_MCU_RESET")
                    0x26 -> println("#cmd fw execute")
                }
            }
        }
    }

    /**
     * Sends a 9-byte command: 0x25, the offset as 4 little-endian bytes, then maxObjectSize the
     * same way. An offset of 4096 becomes 00 10 00 00.
     */
    fun sendObjectCreate(offset: Int) {
        val mos = maxObjectSize
        val hex = "index: $offset max_object_size: $mos"
        println(hex)
        sendCommand(byteArrayOf(
            0x25,
            (offset and 0xFF).toByte(),
            ((offset shr 8) and 0xFF).toByte(),
            ((offset shr 16) and 0xFF).toByte(),
            ((offset shr 24) and 0xFF).toByte(),
            (mos and 0xFF).toByte(),
            ((mos shr 8) and 0xFF).toByte(),
            ((mos shr 16) and 0xFF).toByte(),
            ((mos shr 24) and 0xFF).toByte()
        ))
    }

    /** 按 PRN 阈值切出若干帧；帧长取 MTU，文件或 object 剩余不足时取剩余，同时累加校验和。 */
    fun buildFrames(): ArrayList<ByteArray> {
        val result = ArrayList<ByteArray>()
        // Example with MTU 244, object size 4096 and 3904 bytes already in the object: 192 bytes
        // remain in the page, so the frame is 192 bytes and later passes get length 0.
        for (index in 0 until prnThreshold) {
            chunkLength = mtuSize
            val remainingFile = fileSize - frameOffset
            if (remainingFile < mtuSize) {
                chunkLength = remainingFile
            } else {
                val remainingPage = maxObjectSize - bytesSent
                if (remainingPage < mtuSize) {
                    chunkLength = remainingPage
                }
            }
            // Skipping zero-length passes means a batch can hold fewer than prnThreshold frames,
            // or none; callers treat none as failure 15.
            if (chunkLength <= 0) {
                continue
            }
            val slice = fileData.copyOfRange(frameOffset, frameOffset + chunkLength)
            for (byteIndex in 0 until chunkLength) {
                // Keeps the running sum of every sent byte modulo 65536.
                expectedCrc = (expectedCrc + (slice[byteIndex].toInt() and 0xFF)) and 0xFFFF
            }
            result.add(slice)
            frameOffset += chunkLength
            bytesSent += chunkLength
        }
        return result
    }

    /** 经 GATT 队列写出命令；运行中则重新计时。 */
    fun sendCommand(data: ByteArray) {
        val accepted = RingConnectBleManager.enqueueIo(
            RingConnectBleManager.IoType.PXI_WRITE,
            data,
        )
        // A write the queue rejects fails the upload with code 15.
        if (!accepted) {
            failOta(15, "GATT write could not be enqueued")
            return
        }
        if (running) {
            armTimeout()
        }
    }

    /**
     * Replaces any pending timer with a fresh 15-second one.
     */
    fun armTimeout() {
        timeoutRunnable?.let { mainHandler.removeCallbacks(it) }
        timeoutRunnable = null
        val runnable = Runnable { onTimeout() }
        timeoutRunnable = runnable
        mainHandler.postDelayed(runnable, 15000L)
    }

    fun onTimeout() {
        failOta(14, "OTA timeout 15000ms")
    }

    fun failOta(code: Int, reason: String) {
        // Only the first failure while running is reported; later calls return.
        if (!running) {
            return
        }
        Logger.write(Logger.INFO, "PXIOtaService", "OTA failed code=$code reason=$reason")
        running = false
        timeoutRunnable?.let { mainHandler.removeCallbacks(it) }
        timeoutRunnable = null
        if (::fileCallBack.isInitialized) {
            fileCallBack.onFail(code)
        }
    }

    /**
     * Reads two bytes as little-endian, so 34 12 gives 0x1234.
     */
    fun parseUInt16(bytes: ByteArray): Int = (bytes[0].toInt() and 0xFF) or
            ((bytes[1].toInt() shl 8) and 0xFF00)
}
