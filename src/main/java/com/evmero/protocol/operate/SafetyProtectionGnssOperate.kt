/*
 * Builds and parses the little-endian packets exchanged with a watch over BLE for GNSS location
 * and the safety-protection feature, and routes the watch's reports to registered listeners.
 * Outgoing location packets and requests share the header 0x8F 0x08, with a type byte (1, 2 or 3,
 * named by getTypeName) and an identifier byte (1 request, 2 push). Safety-protection start/stop
 * commands use 0x8F 0x09. handler dispatches on byte 1, parses location payloads through
 * parseLocationData, and fans each event out to both the generic and the QH15 listeners. The
 * phone's last enable/disable choice is kept in safetyProtectionEnabled and is reported back when
 * the watch acknowledges it.
 */
package com.evmero.protocol.operate

import com.inuker.bluetooth.library.BluetoothClient
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.evmero.protocol.BaseOperate
import com.evmero.protocol.listener.data.IGNSSOptListener
import com.evmero.protocol.listener.data.IQH15GnssLocationListener
import com.evmero.protocol.listener.data.IQH15SafetyProtectionListener
import com.evmero.protocol.listener.data.ISafetyProtectionOptListener
import com.evmero.protocol.model.datas.GnssLocationData
import com.evmero.protocol.model.datas.QH15SecurityProtectionModel
import com.evmero.protocol.model.enums.EGNSSState
import com.evmero.protocol.model.enums.EGnssOptType
import com.evmero.protocol.model.enums.EQH15SPType
import com.evmero.protocol.model.enums.EQH15SetProtectionFuncAckState
import com.evmero.protocol.model.enums.ESafetyProtectionState
import com.evmero.protocol.util.ByteUtil
import com.evmero.protocol.util.LogUtil
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SafetyProtectionGnssOperate private constructor() : BaseOperate() {

    /**
     * Single shared instance: every sender and the handler work on the same listeners and the same
     * safetyProtectionEnabled flag.
     */
    companion object {
        val instance: SafetyProtectionGnssOperate
            get() = SingletonHolder.getInstance()
    }

    /**
     * A Kotlin object is initialised on first access, so the instance is created the first time
     * instance is read.
     */
    private object SingletonHolder {
        private val INSTANCE = SafetyProtectionGnssOperate()
        fun getInstance() = INSTANCE
    }

    /**
     * Each listener slot holds at most one listener; a setter replaces the previous one, and
     * passing null silences that channel.
     */
    private var safetyProtectionOptListener: ISafetyProtectionOptListener? = null
    private var gnssOptListener: IGNSSOptListener? = null
    private var qh15SafetyProtectionListener: IQH15SafetyProtectionListener? = null
    private var qh15GnssLocationListener: IQH15GnssLocationListener? = null
    /**
     * Set by enableSafetyProtection and cleared by disableSafetyProtection before the command is
     * written. It does not depend on the write's result, and it is only read when a 0x09/0x01
     * success ack arrives.
     */
    private var safetyProtectionEnabled = false

    /**
     * Used only to format the device timestamp for the log.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    /**
     * 根据类型获取对应的名称
     */
    private fun getTypeName(type: Int): String {
        // Only used for log text; the outgoing send methods pass 1, 2 or 3.
        when (type) {
            1 -> return "GNSS运动"
            2 -> return "亲情安全守护"
            3 -> return "SOS紧急求助"
            4 -> return "预留"
            else -> return "未知"
        }
    }

    // GNSS基础控制指令
    private fun buildLocationRequest(type: Int): ByteArray {
        // An 18-byte buffer is returned in full, so the 14 bytes after the 4-byte header stay zero
        // and the request matches the size of a location packet.
        val buffer = ByteBuffer.allocate(18)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        buffer.put(0x8F.toByte())           // 固定标识
        buffer.put(0x08.toByte())           // 固定功能标识
        buffer.put(type.toByte())           // 类型
        buffer.put(0x01.toByte())           // 请求标识
        return buffer.array()
    }

    /**
     * Layout: 0..3 header, 4 state code, 5 rssi, 6..9 longitude, 10..13 latitude, 14..17 altitude;
     * that is 18 bytes with no room left.
     */
    private fun buildLocationPacket(type: Int, data: GnssLocationData): ByteArray {
        val buffer = ByteBuffer.allocate(18)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        buffer.put(0x8F.toByte())           // 固定标识
        buffer.put(0x08.toByte())           // 固定功能标识
        buffer.put(type.toByte())           // 类型
        buffer.put(0x02.toByte())           // 推送标识
        buffer.put(data.state.code)                        // GNSS状态
        buffer.put(data.rssi.toByte())                     // 信号强度
        // Degrees are sent as fixed-point hundred-thousandths and truncated by toInt, e.g. 12.5
        // becomes 1250000; the parser divides by 100000.0 to reverse this.
        buffer.putInt((data.longitude * 100000).toInt())
        buffer.putInt((data.latitude * 100000).toInt())
        buffer.putInt(data.altitude)
        return buffer.array()
    }

    /**
     * Returns null for packets that are short or do not carry the 0x8F 0x08 header; the type and
     * identifier are read only for the log line.
     */
    private fun parseLocationData(bs: ByteArray): GnssLocationData? {
        if (bs.size < 18) return null
        if (bs[0] != 0x8F.toByte() || bs[1] != 0x08.toByte()) return null

        val buffer = ByteBuffer.wrap(bs)
        buffer.order(ByteOrder.LITTLE_ENDIAN)

        // 获取类型和标识
        val type = bs[2].toInt() and 0xFF
        val identifier = bs[3].toInt() and 0xFF

        // 解析正确偏移量的数据
        val state = EGNSSState.getStateWithCMD(bs[4])       // GNSS状态
        // Read as a signed byte, so a raw 0xC8 yields -56, while the sender writes rssi.toByte()
        // back into the same byte.
        val rssi = bs[5].toInt()                        // 信号强度
        // Absolute-index reads at the offsets buildLocationPacket writes, so the buffer position
        // is never moved.
        val longitude = buffer.getInt(6) / 100000.0          // 经度
        val latitude = buffer.getInt(10) / 100000.0          // 纬度
        val altitude = buffer.getInt(14)                       // 高度

        // 获取类型名称用于日志
        val typeName = when (type) {
            1 -> "GNSS运动"
            2 -> "亲情安全守护"
            3 -> "SOS紧急求助"
            else -> "未知"
        }
        // Identifiers other than 1 and 2 are still parsed; only the log label becomes unknown.
        val dataTypeText = if (identifier == 1) "请求" else if (identifier == 2) "推送" else "未知"

        val parsedData = GnssLocationData(state, rssi, longitude, latitude, altitude)
        LogUtil.d("-亲情安全守护-", "解析的GNSS数据：【$typeName】 - 【$dataTypeText】 -> $parsedData")
        return parsedData
    }

    private fun buildSafetyProtectionCmd(enable: Boolean): ByteArray {
        // 8 bytes: header 0x8F 0x09, subtype 0, state 1 (start) or 2 (stop), then the current Unix
        // time in seconds as a 4-byte little-endian int.
        val buffer = ByteBuffer.allocate(8)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        buffer.put(0x8F.toByte())           // 固定标识
        buffer.put(0x09.toByte())           // 安全守护指令
        buffer.put(0x00.toByte())           // 子类型
        buffer.put(if (enable) 1.toByte() else 2.toByte())            // 状态 1.开始 2.停止
        buffer.putInt((System.currentTimeMillis() / 1000).toInt())   // 时间戳
        return buffer.array()
    }

    override fun sendSosLocation(data: GnssLocationData, client: BluetoothClient, mac: String, response: BleWriteResponse) {
        super.sendSosLocation(data, client, mac, response)
        // Type 3 marks SOS pushes; sendGnssLocation uses 1 and sendSafetyLocation uses 2 with the
        // same layout.
        val cmd = buildLocationPacket(3, data)
        LogUtil.d("-亲情安全守护-", "【${getTypeName(3)}：推送位置信息】：${ByteUtil.bytesToHex(cmd)}")
        send(cmd, client, mac, response)
    }

    override fun sendGnssLocation(data: GnssLocationData, client: BluetoothClient, mac: String, response: BleWriteResponse) {
        super.sendGnssLocation(data, client, mac, response)
        val cmd = buildLocationPacket(1, data)
        LogUtil.d("-亲情安全守护-", "【${getTypeName(1)}：推送位置信息】：${ByteUtil.bytesToHex(cmd)}")
        send(cmd, client, mac, response)
    }

    fun sendModelLocation(model: QH15SecurityProtectionModel, client: BluetoothClient, mac: String, response: BleWriteResponse) {
        // Goes through sendSafetyLocation, so a model is always pushed as type 2.
        sendSafetyLocation(model.toGnssLocationData(), client, mac, response)
    }

    fun requestLocation(optType: EGnssOptType, client: BluetoothClient, mac: String, response: BleWriteResponse) {
        // The type byte comes from optType.code; the device answers with a type 0x08 packet that
        // handler decodes.
        val cmd = buildLocationRequest(optType.code)
        LogUtil.d("-亲情安全守护-", "【${optType.des}：请求位置信息】：${ByteUtil.bytesToHex(cmd)}")
        send(cmd, client, mac, response)
    }

    fun setGnssOptListener(listener: IGNSSOptListener?) {
        gnssOptListener = listener
    }

    fun setQh15GnssLocationListener(listener: IQH15GnssLocationListener?) {
        qh15GnssLocationListener = listener
    }

    fun setQh15SafetyProtectionListener(listener: IQH15SafetyProtectionListener?) {
        qh15SafetyProtectionListener = listener
    }

    fun setSafetyProtectionOptListener(listener: ISafetyProtectionOptListener?) {
        safetyProtectionOptListener = listener
    }

    /**
     * Dispatch keys on byte 1: 0x08 is a location request or push, and 0x09 is a safety-protection
     * event with its subtype in byte 2. Anything else is only logged.
     */
    override fun handler(bs: ByteArray?) {
        super.handler(bs)
        LogUtil.d("-亲情安全守护-", "GNSS运动&安全守护&SOS上报指令->：${ByteUtil.bytesToHex(bs)}")
        bs?.let {
            when (it[1]) {
                0x08.toByte() -> {
                    val type = it[2]
                    val identifier = it[3]  // 请求(1) / 推送(2)
                    // May be null; the identifier branch below still runs and passes fallback
                    // values instead.
                    val data = parseLocationData(it)
                    val optType = EGnssOptType.getTypeWithCMD(type)
                    when (identifier) {
                        1.toByte() -> {  // 请求
                            // For a request, an unparsable packet still notifies the generic
                            // listener with coordinates 0.0, 0.0, and the QH15 listener with a
                            // null model.
                            gnssOptListener?.onDeviceGNSSOptRequest(optType, data?.longitude ?: 0.0, data?.latitude ?: 0.0)
                            qh15GnssLocationListener?.onQH15GnssLocation(EQH15SPType.REQ, if (data != null) QH15SecurityProtectionModel.fromGnssLocationData(data) else null)
                        }

                        2.toByte() -> {  // 推送
                            // For a push, the generic listener is skipped without data, but the
                            // QH15 listener is always called, possibly with null. Identifiers
                            // other than 1 or 2 notify nobody.
                            if (data != null) gnssOptListener?.onDeviceGNSSOptReport(optType, data)
                            qh15GnssLocationListener?.onQH15GnssLocation(EQH15SPType.PUSH, if (data != null) QH15SecurityProtectionModel.fromGnssLocationData(data) else null)
                        }
                    }
                }

                0x09.toByte() -> {
                    when (it[2]) {
                        0x00.toByte() -> {
                            // Subtype 0 is a start/stop initiated by the watch; only 0x01 means
                            // start, and any other state byte is treated as stop.
                            val isEnable = it[3] == 0x01.toByte()
                            // The four bytes 4..7 are read as an unsigned 32-bit value; bytes 00
                            // 00 00 80 give 2147483648, not a negative number.
                            val timestamp = ByteBuffer.wrap(it, 4, 4).apply {
                                order(ByteOrder.LITTLE_ENDIAN)
                            }.int.toLong() and 0xFFFFFFFFL
                            // The device sends seconds; Date needs milliseconds.
                            val date = Date(timestamp * 1000)
                            LogUtil.d("-亲情安全守护-", "设备请求${if (isEnable) "开启" else "停止"}安全守护 $timestamp ：${dateFormat.format(date)}")
                            safetyProtectionOptListener?.onWatchSafetyProtectionOpt(isEnable, timestamp)
                            qh15SafetyProtectionListener?.onQH15SafetyProtectionStateChanged(isEnable, timestamp)
                        }

                        0x01.toByte() -> {
                            val status = it[3]
                            // Subtype 1 acknowledges the phone's own enable/disable command;
                            // status 0x01 means success.
                            if(status == 0x01.toByte()) {
                                // Reports the state last requested by this phone, so it is only
                                // correct if the ack follows the matching enable or disable call.
                                safetyProtectionOptListener?.onPhoneSafetyProtectionOpt(safetyProtectionEnabled)
                                qh15SafetyProtectionListener?.onQH15SafetyProtectionSetResult(EQH15SetProtectionFuncAckState.SUCCESS)
                            } else {
                                // Any non-success status is mapped by each enum's getStateWithCMD.
                                safetyProtectionOptListener?.onPhoneSafetyProtectionStartError(ESafetyProtectionState.getStateWithCMD(status))
                                qh15SafetyProtectionListener?.onQH15SafetyProtectionSetResult(EQH15SetProtectionFuncAckState.getStateWithCMD(status))
                            }
                        }

                        else -> {
                            LogUtil.e("-亲情安全守护-", "安全守护上报指令【异常】！！！")
                        }
                    }
                }

                else -> {
                    LogUtil.e("-亲情安全守护-", "GNSS运动&安全守护&SOS上报指令【异常】！！！")
                }
            }
        }
    }

    override fun enableSafetyProtection(client: BluetoothClient, mac: String, response: BleWriteResponse) {
        super.enableSafetyProtection(client, mac, response)
        // The flag is set before the write, so a later success ack reports true.
        safetyProtectionEnabled = true
        val cmd = buildSafetyProtectionCmd(true)
        LogUtil.d("-亲情安全守护-", "开启安全守护：${ByteUtil.bytesToHex(cmd)}")
        send(cmd, client, mac, response)
    }

    override fun sendSafetyLocation(data: GnssLocationData, client: BluetoothClient, mac: String, response: BleWriteResponse) {
        super.sendSafetyLocation(data, client, mac, response)
        val cmd = buildLocationPacket(2, data)
        LogUtil.d("-亲情安全守护-", "【${getTypeName(2)}：推送位置信息】：${ByteUtil.bytesToHex(cmd)}")
        send(cmd, client, mac, response)
    }

    override fun disableSafetyProtection(client: BluetoothClient, mac: String, response: BleWriteResponse) {
        super.disableSafetyProtection(client, mac, response)
        // Cleared before the write for the same reason, so an ack after disabling reports false.
        safetyProtectionEnabled = false
        val cmd = buildSafetyProtectionCmd(false)
        LogUtil.d("-亲情安全守护-", "结束安全守护：${ByteUtil.bytesToHex(cmd)}")
        send(cmd, client, mac, response)
    }

}
