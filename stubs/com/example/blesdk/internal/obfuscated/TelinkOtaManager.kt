// Stand-in for a part of the RWFit SDK engine that the first commit lacks: the Telink OTA sender,
// written from RingConnectBleManager's calls (active, state, send, sendNextPacket, reset, fail,
// fileCallback). States: 1 start command sent, 2 and 3 sending packets, 4 end command sent.
package com.example.blesdk.internal.obfuscated

import com.example.blesdk.callback.OnFileTransferCallback

object TelinkOtaManager {
    @JvmField
    var active = false

    @JvmField
    var state = 0

    @JvmField
    var fileCallback: OnFileTransferCallback? = null

    private var firmware = ByteArray(0)
    private var packetIndex = 0

    private const val PACKET_SIZE = 16

    /** Starts sending firmware over the Telink characteristic. */
    fun start(data: ByteArray, callback: OnFileTransferCallback) {
        firmware = data
        packetIndex = 0
        fileCallback = callback
        active = true
        state = 1
        // 0xFF01: OTA start
        send(byteArrayOf(1, -1))
    }

    fun send(data: ByteArray) {
        if (!RingConnectBleManager.enqueueIo(RingConnectBleManager.IoType.TELINK_WRITE, data)) {
            fail(5, "Telink OTA write could not be enqueued")
        }
    }

    /** Each packet: index (2, little endian), 16 bytes of firmware padded with 0xFF, CRC-16 (2). */
    fun sendNextPacket() {
        val offset = packetIndex * PACKET_SIZE
        if (offset >= firmware.size) {
            state = 4
            val last = packetIndex - 1
            // 0xFF02: OTA end, with the last index and its complement
            send(byteArrayOf(2, -1, last.toByte(), (last shr 8).toByte(), last.inv().toByte(), (last.inv() shr 8).toByte()))
            return
        }
        state = 2
        val packet = ByteArray(PACKET_SIZE + 4) { -1 }
        packet[0] = packetIndex.toByte()
        packet[1] = (packetIndex shr 8).toByte()
        val n = minOf(PACKET_SIZE, firmware.size - offset)
        System.arraycopy(firmware, offset, packet, 2, n)
        val crc = crc16(packet, PACKET_SIZE + 2)
        packet[PACKET_SIZE + 2] = crc.toByte()
        packet[PACKET_SIZE + 3] = (crc shr 8).toByte()
        packetIndex++
        fileCallback?.onProgress(offset.toFloat() / firmware.size)
        send(packet)
    }

    fun reset() {
        active = false
        state = 0
        firmware = ByteArray(0)
        packetIndex = 0
    }

    fun fail(code: Int, reason: String) {
        if (!active) return
        Logger.write(Logger.INFO, "TelinkOtaService", "Telink OTA failed code=$code reason=$reason")
        val callback = fileCallback
        reset()
        callback?.onFail(code)
    }

    /** CRC-16/MODBUS, as Telink's OTA packets carry it. */
    private fun crc16(data: ByteArray, length: Int): Int {
        var crc = 0xFFFF
        for (i in 0 until length) {
            crc = crc xor (data[i].toInt() and 0xFF)
            repeat(8) { crc = if (crc and 1 != 0) (crc ushr 1) xor 0xA001 else crc ushr 1 }
        }
        return crc and 0xFFFF
    }
}
