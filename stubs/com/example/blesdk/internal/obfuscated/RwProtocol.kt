// Stand-in for a part of the RWFit SDK engine that the first commit lacks: the frames on the RW
// characteristics and the values they carry. Bytes 6 and 7 of a frame are the command and the key,
// as RingConnectBleManager reads them (cmd 3 key 4, the password, is logged redacted); the data id
// is (cmd << 8) | key, the ids of DeviceDataDispatcher and DeviceAnswerHandler.
package com.example.blesdk.internal.obfuscated

import com.example.blesdk.bean.function.AlarmRemainderBean
import com.example.blesdk.bean.function.DrinkReminderBean
import com.example.blesdk.bean.function.FirmVersionBean
import com.example.blesdk.bean.function.HealthMonitorBean
import com.example.blesdk.bean.function.PowerBean
import com.example.blesdk.bean.function.SupportMenuBean
import com.example.blesdk.bean.function.BrightScreenBean
import com.example.blesdk.bean.function.BrightScreenTimeBean
import com.example.blesdk.bean.function.VideoHidBean
import com.example.blesdk.bean.function.BrightScreenLedBean
import com.example.blesdk.bean.function.RingWearHandBean
import com.example.blesdk.bean.sync.BloodOxyItemBean
import com.example.blesdk.bean.sync.BloodOxySyncBean
import com.example.blesdk.bean.sync.BloodPressItemBean
import com.example.blesdk.bean.sync.BloodPressSyncBean
import com.example.blesdk.bean.sync.BloodSugarItemBean
import com.example.blesdk.bean.sync.BloodSugarSyncBean
import com.example.blesdk.bean.sync.BodyTempItemBean
import com.example.blesdk.bean.sync.BodyTempSyncBean
import com.example.blesdk.bean.sync.HeartRateItemBean
import com.example.blesdk.bean.sync.HeartRateSyncBean
import com.example.blesdk.bean.sync.HrvItemBean
import com.example.blesdk.bean.sync.HrvSyncBean
import com.example.blesdk.bean.sync.JLStepSyncBean
import com.example.blesdk.bean.sync.NewSportBean
import com.example.blesdk.bean.sync.PressureItemBean
import com.example.blesdk.bean.sync.PressureSyncBean
import com.example.blesdk.bean.sync.SleepItemBean
import com.example.blesdk.bean.sync.SleepSyncBean
import com.example.blesdk.bean.sync.SportDataPushBean
import com.example.blesdk.bean.sync.SportResultBean
import com.example.blesdk.bean.sync.StepItemBean
import com.example.blesdk.bean.sync.StepSyncBean
import com.example.blesdk.callback.data.HealthMeasurementResult
import com.example.blesdk.callback.data.HealthRealtimeValue
import com.example.blesdk.utils.BleActivityMode
import com.example.blesdk.utils.WorkoutControlType
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

object RwProtocol {
    const val MAGIC = 0xBA
    const val HEADER = 8
    const val OP_SET = 0x01
    const val OP_GET = 0x02
    const val OP_CONTROL = 0x03
    const val OP_ACK = 0x81
    const val OP_DATA = 0x82
    const val OP_PUSH = 0x84

    // Ids outside the callback tables of DeviceDataDispatcher.
    const val ID_USER_INFO = 517
    const val ID_SEDENTARY = 525
    const val ID_DRINK = 527
    const val ID_VIBRATION_CONTROL = 1542
    const val ID_EXERCISE_MORE = 1541
    const val ID_REALTIME = 548

    class Frame(val op: Int, val id: Int, val value: ByteArray)

    /** magic, op, value length (2), CRC-16 of cmd..value (2), cmd, key, value. */
    fun encode(op: Int, id: Int, value: ByteArray = ByteArray(0)): ByteArray {
        val body = ByteArray(2 + value.size)
        body[0] = (id shr 8).toByte()
        body[1] = id.toByte()
        System.arraycopy(value, 0, body, 2, value.size)
        val crc = crc16(body)
        return ByteBuffer.allocate(HEADER + value.size)
            .put(MAGIC.toByte()).put(op.toByte()).putShort(value.size.toShort()).putShort(crc.toShort())
            .put(body).array()
    }

    /** Total length of the frame that starts data, or -1 if data does not start a frame. */
    fun frameLength(data: ByteArray): Int {
        if (data.size < 4 || (data[0].toInt() and 0xFF) != MAGIC) return -1
        return HEADER + (((data[2].toInt() and 0xFF) shl 8) or (data[3].toInt() and 0xFF))
    }

    /** null if the frame is cut short or its CRC does not match. */
    fun decode(frame: ByteArray): Frame? {
        val total = frameLength(frame)
        if (total < HEADER || frame.size < total) return null
        val body = frame.copyOfRange(6, total)
        val crc = ((frame[4].toInt() and 0xFF) shl 8) or (frame[5].toInt() and 0xFF)
        if (crc != crc16(body)) return null
        val id = ((body[0].toInt() and 0xFF) shl 8) or (body[1].toInt() and 0xFF)
        return Frame(frame[1].toInt() and 0xFF, id, body.copyOfRange(2, body.size))
    }

    /** CRC-16/CCITT-FALSE. */
    fun crc16(data: ByteArray): Int {
        var crc = 0xFFFF
        for (b in data) {
            crc = crc xor ((b.toInt() and 0xFF) shl 8)
            repeat(8) {
                crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1
            }
        }
        return crc and 0xFFFF
    }

    class Writer {
        private val out = ByteArrayOutputStream()
        fun u8(v: Int) = apply { out.write(v and 0xFF) }
        fun bool(v: Boolean) = u8(if (v) 1 else 0)
        fun u16(v: Int) = apply { u8(v shr 8); u8(v) }
        fun u32(v: Long) = apply { u16((v shr 16).toInt()); u16(v.toInt()) }
        fun u64(v: Long) = apply { u32(v ushr 32); u32(v and 0xFFFFFFFFL) }
        fun str(v: String?) = apply {
            val b = (v ?: "").toByteArray(Charsets.UTF_8).let { if (it.size > 255) it.copyOf(255) else it }
            u8(b.size); out.write(b)
        }
        fun bytes() = out.toByteArray()
    }

    class Reader(private val data: ByteArray) {
        private var pos = 0
        val remaining get() = data.size - pos
        fun u8(): Int = if (pos < data.size) data[pos++].toInt() and 0xFF else throw IllegalArgumentException("short value")
        fun bool() = u8() != 0
        fun u16(): Int = (u8() shl 8) or u8()
        fun u32(): Long = (u16().toLong() shl 16) or u16().toLong()
        fun u64(): Long = (u32() shl 32) or u32()
        fun str(): String {
            val n = u8()
            if (remaining < n) throw IllegalArgumentException("short value")
            val s = String(data, pos, n, Charsets.UTF_8)
            pos += n
            return s
        }
    }

    // ---- values sent to the device ----

    fun window(open: Boolean, sh: Int, sm: Int, eh: Int, em: Int) = Writer().bool(open).u8(sh).u8(sm).u8(eh).u8(em)

    fun reminder(bean: DrinkReminderBean): ByteArray =
        window(bean.isOpen, bean.startHour, bean.startMin, bean.endHour, bean.endMin).u16(bean.remindDuration).bytes()

    fun alarms(list: List<AlarmRemainderBean>): ByteArray {
        val w = Writer().u8(list.size)
        for (a in list) {
            var mask = 0
            a.repeatModel?.forEachIndexed { i, v -> if (v == 1 && i < 7) mask = mask or (1 shl i) }
            w.u8(a.alarmId).u8(a.startHour).u8(a.startMin).bool(a.isOpen).u8(mask).str(a.alarmTag)
        }
        return w.bytes()
    }

    // ---- values read from the device, by data id ----

    fun decodeValue(id: Int, value: ByteArray): Any? {
        val r = Reader(value)
        return when (id) {
            611 -> readMenu(r)
            515 -> PowerBean().apply { power = r.u8() }
            516 -> FirmVersionBean().apply { deviceNo = r.str(); deviceClazz = r.str(); version = r.str() }
            528 -> List(r.u8()) {
                AlarmRemainderBean().apply {
                    alarmId = r.u8(); startHour = r.u8(); startMin = r.u8(); isOpen = r.bool()
                    val mask = r.u8()
                    repeatModel = IntArray(7) { i -> (mask shr i) and 1 }
                    alarmTag = r.str()
                }
            }
            524 -> BrightScreenBean().apply { isOpen = r.bool(); startHour = r.u8(); startMin = r.u8(); endHour = r.u8(); endMin = r.u8() }
            520 -> BrightScreenTimeBean().apply { timeSecond = r.u8() }
            626 -> BrightScreenTimeBean().apply { isOpen = r.bool(); startHour = r.u8(); startMin = r.u8(); endHour = r.u8(); endMin = r.u8() }
            645, 637 -> r.bool()
            614 -> BrightScreenLedBean().apply { isOpen = r.bool(); lcdLevel = r.u8() }
            612 -> VideoHidBean().apply { hidOpen = r.u8() }
            616 -> RingWearHandBean().apply { isRight = r.bool() }
            1537, 529, 542, 644, 642 -> r.u8()
            ID_SEDENTARY, ID_DRINK, 534, 539, 549, 618, 619, 622, 636 -> HealthMonitorBean().apply {
                isOpen = r.bool(); startHour = r.u8(); startMin = r.u8(); endHour = r.u8(); endMin = r.u8(); remindDuration = r.u16()
            }
            1540 -> NewSportBean().apply { mode = BleActivityMode.of(r.u8()); status = WorkoutControlType.of(r.u8()) }
            547 -> SportDataPushBean().apply {
                tActivityTime = r.u32().toInt(); tActivitySteps = r.u32().toInt(); tActivityDistance = r.u32().toInt()
                tActivityCalorie = r.u32().toInt(); tActivityHr = r.u8()
            }
            1308 -> List(r.u8()) {
                SportResultBean().apply {
                    startTime = r.u32(); exerciseTime = r.u32().toInt(); workModel = r.u8(); step = r.u32(); distance = r.u32()
                    calorie = r.u32(); averageHr = r.u8(); newSportHrs = r.str(); pacePerKmList = r.str()
                }
            }
            ID_REALTIME -> {
                val type = r.u8()
                val v = r.u16(); val extra = r.u16()
                if (r.remaining > 0 && r.bool()) HealthMeasurementResult(v == 0, v) else HealthRealtimeValue(type, v / 10.0, extra / 10.0)
            }
            1283 -> days(r) { d -> HeartRateSyncBean().apply { date = d.date; time = d.time; items = d.items.map { HeartRateItemBean().apply { timeMills = it[0]; hr = it[1].toInt() } } } }
            1289 -> days(r) { d -> BloodOxySyncBean().apply { date = d.date; time = d.time; items = d.items.map { BloodOxyItemBean().apply { timeMills = it[0]; bloodOxy = it[1].toInt() } } } }
            1284 -> days(r) { d -> BloodPressSyncBean().apply { date = d.date; time = d.time; items = d.items.map { BloodPressItemBean().apply { timeMills = it[0]; sp = it[1].toDouble(); dp = it[2].toDouble() } } } }
            1288 -> days(r) { d -> BodyTempSyncBean().apply { date = d.date; time = d.time; items = d.items.map { BodyTempItemBean().apply { timeMills = it[0]; temp = it[1].toInt() } } } }
            1290 -> days(r) { d -> HrvSyncBean().apply { date = d.date; time = d.time; items = d.items.map { HrvItemBean().apply { timeMills = it[0]; hrv = it[1].toInt() } } } }
            1293 -> days(r) { d -> PressureSyncBean().apply { date = d.date; time = d.time; items = d.items.map { PressureItemBean().apply { timeMills = it[0]; pressure = it[1].toInt() } } } }
            1296 -> days(r) { d -> BloodSugarSyncBean().apply { date = d.date; time = d.time; items = d.items.map { BloodSugarItemBean().apply { timeMills = it[0]; sugar = it[1] / 10.0 } } } }
            1285 -> MutableList(r.u8()) {
                SleepSyncBean().apply {
                    date = r.str(); time = r.u32(); asleepTime = r.u32(); awakeTime = r.u32(); totalSleepTime = r.u16().toLong()
                    items = List(r.u8()) { SleepItemBean().apply { sleepType = r.u8(); len = r.u16() } }
                }
            }
            1282 -> MutableList(r.u16()) {
                JLStepSyncBean().apply { date = r.str(); time = r.u32(); steps = r.u16(); calorie = r.u16(); distance = r.u16() }
            }
            1306 -> MutableList(r.u8()) {
                StepSyncBean().apply {
                    date = r.str(); time = r.u32(); activityDataInterval = r.u8()
                    totalSteps = r.u32().toInt(); totalCalorie = r.u32().toInt(); totalDistance = r.u32().toInt()
                    items = List(r.u8()) {
                        StepItemBean().apply { index = r.u8(); timestamp = r.u32(); steps = r.u16(); calorie = r.u16(); distance = r.u16() }
                    }
                    itemCount = items.size
                }
            }
            else -> value
        }
    }

    private class Day(val date: String, val time: Long, val items: List<LongArray>)

    /** Days of timed readings: date, day start, then (time, value, second value) per reading. */
    private fun <T> days(r: Reader, make: (Day) -> T): MutableList<T> = MutableList(r.u8()) {
        val date = r.str()
        val time = r.u32()
        val items = List(r.u16()) { longArrayOf(r.u32(), r.u16().toLong(), r.u16().toLong()) }
        make(Day(date, time, items))
    }

    private fun readMenu(r: Reader): SupportMenuBean {
        val menu = SupportMenuBean()
        val byteCount = (SupportMenuBean.FLAG_COUNT + 7) / 8
        val bits = IntArray(byteCount) { r.u8() }
        for (i in 0 until SupportMenuBean.FLAG_COUNT) {
            menu.setFlag(i, (bits[i / 8] shr (i % 8)) and 1 == 1)
        }
        menu.activityDataInterval = r.u8()
        return menu
    }
}
