/*
 * Drives a BLE device's PPG features by building short command frames that start with the byte
 * -21, sending them with the inherited send method, and decoding replies in handler. handler
 * dispatches on the second byte: 1 for the PPG switch, 2 for reading stored raw data, 3 for
 * real-time transfer negotiation and 4 for active measurement. Multi-packet groups are buffered
 * until the packet whose index equals the total count. They are then joined and parsed by
 * parseRawData into per-second blocks for the listeners. The cached connection lets handler send
 * replies later.
 */
package com.evmero.protocol.operate

import android.content.Context
import android.util.Log
import com.inuker.bluetooth.library.BluetoothClient
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.evmero.protocol.BaseOperate
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.data.IActiveMeasurementDataListener
import com.evmero.protocol.listener.data.IPPGRawDataReadListener
import com.evmero.protocol.listener.data.IPPGRealTimeTransferOptListener
import com.evmero.protocol.listener.data.IPPGSwitchOperaterListener
import com.evmero.protocol.model.datas.PPGRawData
import com.evmero.protocol.model.datas.PPGReadData
import com.evmero.protocol.model.datas.PPGSecondData
import com.evmero.protocol.model.datas.TimeData
import com.evmero.protocol.model.enums.EJH58MeasurementState
import com.evmero.protocol.model.enums.PPGSwitchStatus
import com.evmero.protocol.model.enums.PPGTestMode
import com.evmero.protocol.util.ByteUtil
import com.evmero.protocol.util.LogUtil
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.TimeZone

private const val TAG = "-JH58定制原始数据上报-"

/**
 * Only one instance exists because the constructor is private and callers use getInstance. Every
 * caller therefore shares the cached connection fields, listeners and packet buffers.
 */
class JH58PPGOperate private constructor() : BaseOperate() {

    companion object {
        fun getInstance(): JH58PPGOperate = SingletonHolder.getInstance()
    }

    /**
     * The instance is created when SingletonHolder is first accessed, and JVM class initialization
     * runs that only once.
     */
    private object SingletonHolder {
        private val instance = JH58PPGOperate()
        fun getInstance(): JH58PPGOperate = instance
    }

    /**
     * client, mac and bleWriteResponse are set by startActiveMeasurement, readPPGRawData,
     * switchPPG, readPPGSwitchStatus and setRealTimeTransfer. sendContinueCommand and reportRealTimeTransferResult read
     * them, so calling those before any of these throws UninitializedPropertyAccessException.
     * setRealTimeTransfer stores only the arguments that are not null.
     */
    private lateinit var client: BluetoothClient

    private lateinit var mac: String

    private lateinit var bleWriteResponse: BleWriteResponse

    /**
     * Holds the group or second being assembled. It is set by the first packet (index 0) and read
     * when the last packet arrives. While it is null, finished packets are buffered but never
     * parsed.
     */
    private var currentRawData: PPGRawData? = null
    /**
     * These listeners are read only inside handler and parseActiveMeasurement. When a listener is
     * null, the matching event is logged or dropped with no callback.
     */
    private var switchListener: IPPGSwitchOperaterListener? = null
    private var rawDataReadListener: IPPGRawDataReadListener? = null
    private var realTimeTransferListener: IPPGRealTimeTransferOptListener? = null
    private var activeMeasurementListener: IActiveMeasurementDataListener? = null

    /**
     * Holds the whole frames of the current group, and parseRawData strips a 7-byte header from
     * each. The stored-read and active-measurement paths share it, so a header or first packet
     * from either path clears what the other buffered.
     */
    private val dataPackets = mutableListOf<ByteArray>()
    /**
     * Collects finished groups or seconds together with the expected total. Each header packet
     * (kind 0 or pType 0) resets it. On the stored-data path it is handed to
     * onPPGRawDataReadComplete.
     */
    private val readData = PPGReadData()

    /**
     * Joins the buffered packets after their headers and reads the result as blocks. 0xA0 starts a
     * second and sets its length, 0xA1 carries green data, and 0xA2 carries acceleration and
     * closes the second. A truncated or unknown block ends parsing and keeps the seconds already
     * added. Does nothing when currentRawData is null.
     */
    private fun parseRawData() {
        val rawData = currentRawData ?: return

        val totalDataList = mutableListOf<Byte>()
        dataPackets.forEach { item ->
            LogUtil.error(TAG, ">>>>>>>>>>>>> ${ByteUtil.byte2HexForShow(item)}")
            // The first 7 bytes of each frame are header: 0xEB, control, kind, two index bytes and
            // two total bytes. Active-measurement frames were already cut to this layout by
            // removeFrameByte.
            totalDataList.addAll(item.drop(7))
        }
        val totalData = totalDataList.toByteArray()

        // The payload is little-endian
        val buffer = ByteBuffer.wrap(totalData).order(ByteOrder.LITTLE_ENDIAN)

        LogUtil.error(TAG, ">>>>> 数据总长度=${totalData.size}, 内容 = ${ByteUtil.byte2HexForShow(totalData)}")
        val context: Context = VPOperateManager.mContext
        // The hex dump goes to the app's external files directory. The name depends only on the
        // group index, so a later group with the same index overwrites the file.
        saveTextToExternal(context, "PPGRawData_${rawData.index}.txt", ByteUtil.byte2HexForShow(totalData))

        // Set by the last 0xA0 block and copied into every PPGSecondData built until the next
        // 0xA0. It stays 0 if no 0xA0 block came first.
        var currentOneSecondDataLength: Int = 0

        var greenDataBytes: ByteArray? = null
        parsingloop@ while (buffer.hasRemaining()) {
            // One-byte block ID
            val id = buffer.get().toInt() and 0xFF

            when (id) {
                0xA0 -> {
                    // Length of one second of data, 2 bytes
                    if (buffer.remaining() < 2) {
                        LogUtil.error(TAG, "-parseSinglePPGRawData- truncated length block at offset ${buffer.position() - 1}")
                        break@parsingloop
                    }
                    val lengthBytes = ByteArray(2)
                    buffer.get(lengthBytes)
                    // The later byte is passed first, the same argument order the 0xA1 branch uses
                    // for its length.
                    currentOneSecondDataLength = ByteUtil.twoBytesToInt(lengthBytes[1], lengthBytes[0])

                    LogUtil.info(TAG, "-parseSinglePPGRawData- oneSecondDataLength = $currentOneSecondDataLength bytes = ${ByteUtil.byte2HexForShow(lengthBytes)}")
                    // Clearing here means an 0xA2 block in the new second is dropped unless an
                    // 0xA1 block comes before it.
                    greenDataBytes = null
                }

                0xA1 -> {
                    // Green light data
                    if (buffer.remaining() < 2) {
                        LogUtil.error(TAG, "-parseSinglePPGRawData- truncated green block at offset ${buffer.position() - 1}")
                        break@parsingloop
                    }
                    val lowByte = buffer.get()
                    // The byte right after the ID is passed as lowByte, and the byte after that is
                    // passed first.
                    val greenDataLength = ByteUtil.twoBytesToInt(buffer.get(), lowByte)
                    LogUtil.info(TAG, "-parseSinglePPGRawData- greenDataLength = $greenDataLength")
                    // A length larger than what remains ends parsing here instead of letting
                    // buffer.get throw BufferUnderflowException.
                    if (greenDataLength < 0 || greenDataLength > buffer.remaining()) {
                        LogUtil.error(TAG, "-parseSinglePPGRawData- green length $greenDataLength exceeds remaining ${buffer.remaining()}")
                        break@parsingloop
                    }
                    greenDataBytes = ByteArray(greenDataLength)
                    buffer.get(greenDataBytes)
                }

                0xA2 -> {
                    // Acceleration data
                    if (buffer.remaining() < 2) {
                        LogUtil.error(TAG, "-parseSinglePPGRawData- truncated acceleration block at offset ${buffer.position() - 1}")
                        break@parsingloop
                    }
                    // Uses the buffer's little-endian order, masked to 0..65535. So bytes 01 00
                    // give 1, and FF FF gives 65535 rather than -1.
                    val accDataLength = buffer.short.toInt() and 0xFFFF
                    LogUtil.info(TAG, "-parseSinglePPGRawData- accDataLength = $accDataLength")
                    if (accDataLength > buffer.remaining()) {
                        LogUtil.error(TAG, "-parseSinglePPGRawData- acceleration length $accDataLength exceeds remaining ${buffer.remaining()}")
                        break@parsingloop
                    }
                    val accDataBytes = ByteArray(accDataLength)
                    buffer.get(accDataBytes)

                    // Acceleration data follows the green light data and completes one second
                    val second = greenDataBytes?.let {
                        PPGSecondData(currentOneSecondDataLength, it, accDataBytes)
                    }
                    second?.let { rawData.ppgSecondDataList.add(second) }
                }

                else -> {
                    // Unknown block type, stop parsing
                    val idStr = String.format("0x%02X", id)
                    // This is reported through println rather than LogUtil. Seconds parsed before
                    // this point stay in ppgSecondDataList.
                    println("Error: Unknown data type $idStr encountered at offset ${buffer.position() - 1}, stopping parse.")
                    break@parsingloop
                }
            }
        }
    }

    /*----------------------------------- Custom active measurement commands -----------------------------------*/
    override fun startActiveMeasurement(
        state: EJH58MeasurementState,
        client: BluetoothClient,
        mac: String,
        bleWriteResponse: BleWriteResponse,
        activeMeasurementListener: IActiveMeasurementDataListener?
    ) {
        // Caches the connection so that handler can send later replies with it. The listener is
        // replaced even when the new one is null.
        this.client = client
        this.mac = mac
        this.bleWriteResponse = bleWriteResponse
        this.activeMeasurementListener = activeMeasurementListener

        // The frame is -21, control 4, type 1, then the state value. The device's answer comes
        // back as control 4 type 1 and is decoded in parseActiveMeasurement.
        val pack = byteArrayOf(
            -21, 4, 1, state.value
        )
        LogUtil.info(TAG, "JH58主动测量状态控制：" + "state=" + state.des + " --> " + ByteUtil.byte2HexForShow(pack))

        send(pack, client, mac, bleWriteResponse)
    }

    /**
     * Returns the local zone offset in seconds for the firmware that isBuggyFirmware matches, and
     * 0 otherwise. For example, at UTC+8 getOffset gives 28,800,000 ms, so this returns 28,800.
     * The offset is taken for the current instant, so any daylight saving in force at call time is
     * included.
     */
    private fun getTimezoneOffsetSeconds(): Int {
        return if (isBuggyFirmware()) {
            val offsetMillis = TimeZone.getDefault().getOffset(System.currentTimeMillis())
            val offsetSeconds = offsetMillis / 1000
            LogUtil.warn(TAG, "固件Bug版本兼容：检测到时区偏移量为 $offsetSeconds 秒")
            offsetSeconds
        } else {
            0
        }
    }

    /**
     * Matches exactly one pair of device number and test version from the stored device settings.
     * Any other pair returns false.
     */
    private fun isBuggyFirmware(): Boolean {
        val deviceSP = VPOperateManager.getInstance().vpDeviceSP
        val deviceNumber = deviceSP.deviceNumber
        val testVersion = deviceSP.testVersion

        val isBuggy = (deviceNumber == "5902" && testVersion == "00.58.01.00")

        if (isBuggy) LogUtil.error(TAG, "检测到 Bug 固件版本：${deviceNumber} / ${testVersion}，启动时区补偿")
        return isBuggy
    }

    /**
     * Called before indexing into a frame. When the frame is shorter than length, it logs the
     * frame and returns false, so callers return instead of throwing.
     */
    private fun hasLength(response: ByteArray, length: Int): Boolean {
        if (response.size >= length) return true
        LogUtil.error(TAG, "数据长度不足(${response.size}/${length})-->" + ByteUtil.byte2HexForShow(response))
        return false
    }

    /**
     * Drops the byte at index 3, the pType of active-measurement data frames, so they share the
     * 7-byte header that parseRawData strips. For example, EB 04 02 03 i0 i1 t0 t1 … becomes EB 04
     * 02 i0 i1 t0 t1 …. The input needs at least 4 bytes, and callers check for 8 first.
     */
    private fun removeFrameByte(bytes: ByteArray): ByteArray {
        // Remove the byte at index 3.
        val removeIndex = 3

        val cleanedBytes = ByteArray(bytes.size - 1)

        // 1. Copy from index 0 up to (but not including) removeIndex.
        bytes.copyInto(
            destination = cleanedBytes,
            destinationOffset = 0,
            startIndex = 0,
            endIndex = removeIndex
        )

        // 2. Copy from the index after removeIndex to the end of the original array.
        val sourceStart = removeIndex + 1
        val sourceEnd = bytes.size

        bytes.copyInto(
            destination = cleanedBytes,
            destinationOffset = removeIndex, // The new segment starts right where the byte was removed
            startIndex = sourceStart,
            endIndex = sourceEnd
        )

        return cleanedBytes
    }

    /*----------------------------- Custom raw data commands -----------------------------*/
    override fun readPPGRawData(
        startTime: TimeData,
        mode: PPGTestMode,
        client: BluetoothClient,
        mac: String,
        bleWriteResponse: BleWriteResponse,
        listener: IPPGRawDataReadListener
    ) {
        super.readPPGRawData(startTime, mode, client, mac, bleWriteResponse, listener)
        this.client = client
        this.mac = mac
        this.bleWriteResponse = bleWriteResponse

        this.rawDataReadListener = listener

        val value: Byte = mode.value
        // On the matched firmware, the local offset is added here and later subtracted from group
        // timestamps in handler. The frame is -21, control 2, mode, then the four bytes from
        // intToBytes in the order it returns them.
        val timestamp: ByteArray = ByteUtil.intToBytes(startTime.timestampSeconds + getTimezoneOffsetSeconds())
        val pack = byteArrayOf(-21, 2, value, timestamp[0], timestamp[1], timestamp[2], timestamp[3])
        LogUtil.info(TAG, "读取PPG测量状态：" + "读取" + startTime.toFullDateTimeString() + "  " + startTime.timestampSeconds + " => " + ByteUtil.byte2HexForShow(timestamp) + "之后的" + mode + "数据 ---> " + ByteUtil.byte2HexForShow(pack))
        send(pack, client, mac, bleWriteResponse)
    }

    /**
     * Requests the device to start or stop PPG high-frequency real-time transfer
     */
    override fun setRealTimeTransfer(
        isOpen: Boolean,
        client: BluetoothClient?,
        mac: String?,
        response: BleWriteResponse?
    ) {
        super.setRealTimeTransfer(isOpen, client, mac, response)
        // Only non-null arguments replace the cached values. The send call below still receives
        // the arguments as passed, not the cached ones.
        client?.let { this.client = it }
        mac?.let { this.mac = it }
        response?.let { this.bleWriteResponse = it }
        // The frame is -21, control 3, type 2, then 2 to open or 1 to stop. handler reads the
        // device's type-2 answer as open when its fourth byte is 1.
        val pack = byteArrayOf(
            -21,
            3,
            0x02,
            if (isOpen) 0x02 else 0x01
        )
        LogUtil.info(TAG, "请求【${if (isOpen) "开启" else "停止"}】设备PPG高频实时传输--> ${ByteUtil.byte2HexForShow(pack)}")
        send(pack, client, mac, response)
    }

    /**
     * Writes the text to a file in the app-specific external directory, replacing any existing
     * file. A missing directory or an IOException is logged, and the method returns normally.
     */
    private fun saveTextToExternal(context: Context, fileName: String, content: String) {
        // App-specific external storage directory, may be unavailable
        val externalDir: File? = context.getExternalFilesDir(null)

        if (externalDir == null) {
            Log.e("FileSave", "无法获取外部存储目录，请检查设备状态或存储是否可用。")
            return
        }

        val file = File(externalDir, fileName)
        Log.d("FileSave", "目标文件路径: ${file.absolutePath}")

        try {
            file.writeText(content)
            Log.i("FileSave", "文本已成功保存到: ${file.absolutePath}")
        } catch (e: IOException) {
            Log.e("FileSave", "保存文件失败: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Sends the result of opening the PPG real-time transfer channel to the device
     */
    fun reportRealTimeTransferResult(isTransfer: Boolean) {
        // The frame is -21, control 3, type 1, then 1 for success or 0 for failure. Control 3 type
        // 1 is also the device request that handler passes to onDeviceRequestPPGRealTimeTransfer.
        val pack = byteArrayOf(
            -21,
            3,
            0x01,
            if (isTransfer) 0x01 else 0x00
        )
        LogUtil.info(TAG, "发送PPG数据上报通道开启结果，发送【${if (isTransfer) "开启成功" else "开启失败"}】指令 --> ${ByteUtil.byte2HexForShow(pack)}")
        send(pack, client, mac, bleWriteResponse)
    }

    /**
     * Turns PPG measurement on or off
     */
    override fun switchPPG(
        ppgSwitchStatus: PPGSwitchStatus,
        client: BluetoothClient,
        mac: String,
        bleWriteResponse: BleWriteResponse
    ) {
        super.switchPPG(ppgSwitchStatus, client, mac, bleWriteResponse)
        this.client = client
        this.mac = mac
        this.bleWriteResponse = bleWriteResponse
        val command: ByteArray =
            byteArrayOf(-21, 0x01, 0x02, ppgSwitchStatus.value)
        LogUtil.info(TAG, "读取PPG测量状态：" + ByteUtil.byte2HexForShow(command))
        send(command, client, mac, bleWriteResponse)
    }

    fun setRealTimeTransferListener(listener: IPPGRealTimeTransferOptListener?) {
        realTimeTransferListener = listener
    }

    fun setSwitchListener(listener: IPPGSwitchOperaterListener?) {
        this.switchListener = listener
    }

    /**
     * Asks the device to continue with the next group of data
     */
    private fun sendContinueCommand() {
        // Sent after every completed stored group, including the last one, and before handler
        // checks whether all groups are in.
        val pack = byteArrayOf(-21, 2, 0x04, 0x01)
        LogUtil.info(TAG, "单组PPG数据接受结束，发送【继续】发送指令 --> " + ByteUtil.byte2HexForShow(pack))
        send(pack, client, mac, bleWriteResponse)
    }

    /**
     * Entry point for frames from the device. Frames shorter than 4 bytes are dropped. The second
     * byte picks the feature and the third the message kind, and each branch checks its own longer
     * minimum before reading more bytes.
     */
    override fun handler(response: ByteArray?) {
        super.handler(response)
        LogUtil.info(TAG, "收到PPG测量状态->：" + ByteUtil.byte2HexForShow(response))
        response ?: return
        if (!hasLength(response, 4)) return
        val control = response[1]
        when (control.toInt()) {
            1 -> {
                // PPG switch status
                val kind = response[2]
                val value = response[3]
                val status = PPGSwitchStatus.value2PPGSwitchStatus(value)
                when (kind.toInt()) {
                    1 -> switchListener?.onPPGSwitchStatusRead(status)
                    2 -> switchListener?.onPPGSwitchStatusSetting(status)
                    3 -> switchListener?.onPPGSwitchStatusReport(status)
                }
            }
            2 -> {
                // Raw data read
                val kind = response[2]
                when (kind.toInt()) {
                    0 -> {
                        dataPackets.clear()
                        // This byte is masked with 0xFF, the same as the active-measurement
                        // count.
                        val totalDataCount = response[3].toInt() and 0xFF
                        readData.dataCount = totalDataCount
                        readData.ppgRawDataList.clear()
                        rawDataReadListener?.onPPGReadStart(totalDataCount)
                        LogUtil.info(TAG, "读取原始数据#【总数据】首包 一共需要读取" + totalDataCount + "组数据。")
                    }

                    1, 2, 3 -> {
                        // Data frames carry the packet index in bytes 3-4 and the total packet
                        // count in bytes 5-6. Index 0 marks the group's first packet, which holds
                        // metadata and is never buffered.
                        if (!hasLength(response, 7)) return
                        val mode = PPGTestMode.toTestMode(kind.toInt())
                        val currentPackIndex = ByteUtil.twoBytesToInt(response[4], response[3])
                        val totalPackCount = ByteUtil.twoBytesToInt(response[6], response[5])
                        if (currentPackIndex != 0) {
                            dataPackets.add(response)
                            // Completion depends only on this packet's index, not on how many
                            // packets were buffered. For example, with a total of 5, the group
                            // completes when index 5 arrives.
                            if (currentPackIndex == totalPackCount && currentRawData != null) {
                                parseRawData()
                                readData.ppgRawDataList.add(currentRawData!!)
                                val totalIndex = readData.dataCount
                                val currentIndex = currentRawData!!.index
                                rawDataReadListener?.onPPGRawDataRead(currentIndex, totalIndex, currentRawData!!)
                                LogUtil.info(TAG, "读取原始数据#【单组】读取完成 第" + currentIndex + "/" + totalIndex + "组数据:" + currentRawData)
                                sendContinueCommand()
                                // Group indexes are byte 7 plus one. With 3 groups, the group
                                // whose byte 7 is 2 has index 3 and ends the read.
                                if (readData.dataCount == currentRawData!!.index) {
                                    rawDataReadListener?.onPPGRawDataReadComplete(readData)
                                    LogUtil.info(TAG, "读取原始数据#【总数据】读取完成 ")
                                } else {
                                    LogUtil.info(TAG, "读取原始数据#【单组】读取完成,开始读取下一组数据...")
                                }
                            }
                        } else {
                            // First packet of a group
                            dataPackets.clear()
                            // The buffer is cleared before this check. A short first packet
                            // therefore still discards earlier frames but leaves the previous
                            // currentRawData in place.
                            if (!hasLength(response, 16)) return
                            val groupIndex = (response[7].toInt() and 0xFF) + 1
                            currentRawData = PPGRawData(groupIndex, mode)
                            // Bytes 8-11 hold the start time in seconds, bytes 12-13 a CRC and
                            // bytes 14-15 a count. Each two-byte field is passed with its later
                            // byte first.
                            val startTimeSeconds = ByteUtil.bytesToInt(response, 8)
                            val startTimeSecondsLong = startTimeSeconds.toLong()
                            val startTime = TimeData(startTimeSecondsLong)
                            currentRawData!!.timestamp = startTimeSecondsLong - getTimezoneOffsetSeconds()
                            currentRawData!!.crc = ByteUtil.twoBytesToInt(response[13], response[12])
                            currentRawData!!.count = ByteUtil.twoBytesToInt(response[15], response[14])
                            val startTimeString = startTime.toFullDateTimeString()
                            LogUtil.info(TAG, "读取原始数据#【单组】首包 第" + groupIndex + "组数据。" + startTimeString + "  总长=" + currentRawData!!.count)
                        }
                    }

                    5 -> {
                        LogUtil.info(TAG, "读取原始数据#【总数据】收到读取终止包-->读取终止。")
                        // Kind 5 ends the read early and leaves dataPackets and readData as they
                        // are.
                        rawDataReadListener?.onPPGRawDataReadStop()
                    }

                    else -> {
                        LogUtil.error(TAG, "读取原始数据#【异常数据】-->" + ByteUtil.byte2HexForShow(response) + "。")
                    }
                }
            }
            3 -> {
                // Real-time transfer requests
                val type = response[2]
                when (type.toInt()) {
                    1 -> {
                        // For the device's own request, 2 means open. For the answer to
                        // setRealTimeTransfer (type 2 below), 1 means open. Other types are
                        // ignored without a log.
                        val isOpen = response[3] == 0x02.toByte()
                        LogUtil.info(TAG, "收到授权请求PPG高频实时传输->" + if (isOpen) "开启" else "关闭")
                        realTimeTransferListener?.onDeviceRequestPPGRealTimeTransfer(isOpen)
                    }

                    2 -> {
                        val isOpen = response[3] == 0x01.toByte()
                        realTimeTransferListener?.onAppRequestPPGRealTimeTransfer(isOpen)
                    }
                }
            }
            4 -> {
                // parseActiveMeasurement can read bytes 2 and 3 safely because handler already
                // required 4 bytes.
                parseActiveMeasurement(response)
            }
            else -> {
                LogUtil.error(TAG, "PPG原始数据#【异常数据】-->" + ByteUtil.byte2HexForShow(response) + "。")
            }
        }
    }

    /**
     * Parses active measurement state answers and data reports
     */
    private fun parseActiveMeasurement(response: ByteArray) {
        val type = response[2]
        when (type.toInt()) {
            1 -> {
                // Active measurement state answer
                if (!hasLength(response, 5)) return
                // Byte 3 echoes the state, and byte 4 is the ack. The ack is a signed byte passed
                // as an Int, so values above 127 arrive negative.
                val state = EJH58MeasurementState.fromValue(response[3].toInt())
                val ack = response[4]
                LogUtil.info(TAG, "JH58主动测量状态控制#应答：" + "state=" + state.des + ", ack=" + ack.toInt() + " (0x01=成功, 0x02=设备正忙, 0x03=低电)")
                activeMeasurementListener?.onMeasurementStateResult(state, ack.toInt())
            }
            2 -> {
                // Active measurement data report
                val pType = response[3]
                when (pType.toInt()) {
                    0 -> {
                        // First packet: total number of seconds
                        if (!hasLength(response, 5)) return
                        // Resets the buffers shared with the stored-data read, so a stored read
                        // still in progress loses its collected state.
                        dataPackets.clear()
                        val totalDataCount = response[4].toInt() and 0xFF
                        readData.dataCount = totalDataCount
                        readData.ppgRawDataList.clear()
                        activeMeasurementListener?.onActiveMeasurementDataStart(totalDataCount)
                        val firstPackLog = "实时数据#【总数据】首包 一共需要接收${totalDataCount}秒数据。"
                        LogUtil.info(TAG, firstPackLog)
                    }
                    3 -> {
                        if (!hasLength(response, 8)) return
                        // Offsets are one byte later than in the stored read because pType sits at
                        // byte 3. removeFrameByte removes that byte before the frame is buffered.
                        val currentPackIndex = ByteUtil.twoBytesToInt(response[5], response[4])
                        val totalPackCount = ByteUtil.twoBytesToInt(response[7], response[6])
                        if (currentPackIndex != 0) {
                            // Data packet of the current second
                            dataPackets.add(removeFrameByte(response))
                            if (currentPackIndex == totalPackCount && currentRawData != null) {
                                // All packets received, parse them
                                parseRawData()
                                readData.ppgRawDataList.add(currentRawData!!)
                                activeMeasurementListener?.onActiveMeasurementDataReceived(currentRawData!!)
                                val progressLog = "实时数据#【单秒】接收完成 第" + currentRawData!!.index + "/" + readData.dataCount + "秒数据"
                                LogUtil.info(TAG, progressLog)
                                // Seconds are numbered from byte 8 without adding one, unlike
                                // stored groups. With 10 seconds, the second whose byte 8 is 10
                                // ends the measurement. The listener is then cleared, so later
                                // reports need another startActiveMeasurement to be delivered, and
                                // no continue command is sent on this path.
                                if (readData.dataCount == currentRawData!!.index) {
                                    LogUtil.info(TAG, "实时数据#【总数据】接收完成")
                                    activeMeasurementListener = null
                                }
                            }
                        } else {
                            // First packet of one second
                            dataPackets.clear()
                            if (!hasLength(response, 17)) return
                            val second = response[8].toInt() and 0xFF
                            // Seconds from active measurement are always tagged MODE3, whatever
                            // mode was used.
                            val mode = PPGTestMode.MODE3
                            currentRawData = PPGRawData(second, mode)
                            // The start time is in bytes 9-12, the CRC in 13-14 and the count in
                            // 15-16, each one byte later than in the stored-read first packet.
                            val startTimeSeconds = ByteUtil.bytesToInt(response, 9)
                            val startTimeSecondsLong = startTimeSeconds.toLong()
                            currentRawData!!.timestamp = startTimeSecondsLong - getTimezoneOffsetSeconds()
                            currentRawData!!.crc = ByteUtil.twoBytesToInt(response[14], response[13])
                            currentRawData!!.count = ByteUtil.twoBytesToInt(response[16], response[15])
                            val firstPackLog = "实时数据#【单秒】首包 第" + second + "秒数据。timestamp=" + startTimeSeconds + " 总长=" + currentRawData!!.count
                            LogUtil.info(TAG, firstPackLog)
                        }
                    }
                    else -> {
                        LogUtil.error(TAG, "实时数据#【异常State】-->" + ByteUtil.byte2HexForShow(response))
                    }
                }
            }
            else -> {
                LogUtil.error(TAG, "模式三业务#【异常Con】-->" + ByteUtil.byte2HexForShow(response))
            }
        }
    }

    override fun readPPGSwitchStatus(
        client: BluetoothClient,
        mac: String,
        bleWriteResponse: BleWriteResponse
    ) {
        super.readPPGSwitchStatus(client, mac, bleWriteResponse)
        this.client = client
        this.mac = mac
        this.bleWriteResponse = bleWriteResponse
        // The frame is -21, control 1, kind 1, 0. The device's kind-1 answer reaches
        // onPPGSwitchStatusRead.
        val pack = byteArrayOf(-21, 1, 1, 0)
        LogUtil.info(TAG, "读取PPG测量状态：" + ByteUtil.byte2HexForShow(pack))
        send(pack, client, mac, bleWriteResponse)
    }
}
