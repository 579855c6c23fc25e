// Stand-in for the RWFit bracelet itself (a device, not served). It answers the frames the SDK
// writes on the RW write characteristic in the form the SDK's reader takes them (RwProtocol and
// DeviceDataDispatcher's data ids): magic 0xBA, op, value length, CRC-16, then command and key
// (the data id) and the value. It keeps the settings it is given and gives them back, refuses
// values out of range (ack status 2) and commands before the password (status 3), keeps a week of
// health history that grows with the clock, measures on request and records workouts.
package com.example.bracelet

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

class RwfitBracelet(
    val mac: String = "C8:47:8C:5A:21:07",
    val name: String = "RW-Band 5",
    val model: String = "RWB5",
    val firmware: String = "RWB5_V1.2.8",
) {
    private val main = Handler(Looper.getMainLooper())

    var poweredOn = true
        private set
    var rssi = -58
    var battery = 86
    private var password = "0000"
    private var link: BraceletRadio.Link? = null
    private var signedIn = false
    private var rx = ByteArray(0)

    private val settings = mutableMapOf<Int, ByteArray>()
    private val alarms = mutableListOf<Alarm>()
    private val workouts = mutableListOf<ByteArray>()
    private var workout: Workout? = null

    /** What the bracelet last showed: a call or a message. */
    var lastShown: String? = null
        private set

    private class Alarm(var id: Int, val hour: Int, val min: Int, val open: Boolean, val mask: Int, val tag: String)

    private class Workout(val mode: Int, val start: Long) {
        var seconds = 0
        var steps = 0
        var paused = false
        val hrs = mutableListOf<Int>()
    }

    init {
        factoryDefaults()
    }

    private fun factoryDefaults() {
        settings.clear()
        alarms.clear()
        password = "0000"
        settings[524] = bytes(1, 8, 0, 20, 0)
        settings[645] = bytes(1)
        settings[520] = bytes(10)
        settings[626] = bytes(0, 20, 0, 8, 0)
        settings[616] = bytes(0)
        settings[643] = u16(500)
        settings[523] = bytes(2, 2)
        settings[642] = bytes(2)
        settings[644] = u16(0)
        settings[633] = bytes(0, 160, 40)
        settings[634] = bytes(0, 94)
        settings[542] = bytes(0)
        settings[637] = bytes(0)
        settings[614] = bytes(1, 3)
        settings[612] = bytes(0)
        settings[529] = bytes(0)
        settings[517] = bytes(1, 170, 0, 65, 18, 0)
        settings[1541] = bytes(0)
        for (id in MONITORS) settings[id] = bytes(1, 0, 0, 23, 59) + u16(if (id == 534 || id == 539) 30 else 60)
        settings[525] = bytes(0, 9, 0, 18, 0) + u16(60)
        settings[527] = bytes(0, 9, 0, 21, 0) + u16(120)
    }

    // ---- link ----

    internal fun connected(link: BraceletRadio.Link) {
        this.link = link
        signedIn = false
        rx = ByteArray(0)
    }

    internal fun disconnected(link: BraceletRadio.Link) {
        if (this.link === link) {
            this.link = null
            signedIn = false
            workout = null
        }
    }

    /** Bytes written by the phone; frames may arrive in pieces. */
    internal fun receive(link: BraceletRadio.Link, data: ByteArray) {
        rx += data
        while (rx.size >= HEADER) {
            if ((rx[0].toInt() and 0xFF) != MAGIC) {
                rx = ByteArray(0)
                return
            }
            val total = HEADER + (((rx[2].toInt() and 0xFF) shl 8) or (rx[3].toInt() and 0xFF))
            if (rx.size < total) return
            val frame = rx.copyOfRange(0, total)
            rx = rx.copyOfRange(total, rx.size)
            val body = frame.copyOfRange(6, total)
            val crc = ((frame[4].toInt() and 0xFF) shl 8) or (frame[5].toInt() and 0xFF)
            if (crc != crc16(body)) {
                Log.w(TAG, "frame with a bad checksum dropped")
                continue
            }
            val id = ((body[0].toInt() and 0xFF) shl 8) or (body[1].toInt() and 0xFF)
            handle(link, frame[1].toInt() and 0xFF, id, body.copyOfRange(2, body.size))
        }
    }

    private fun ack(link: BraceletRadio.Link, id: Int, status: Int) = link.notifyFrame(frame(OP_ACK, id, bytes(status)))

    private fun data(link: BraceletRadio.Link, id: Int, value: ByteArray, delayMs: Long = 15L) =
        link.notifyFrame(frame(OP_DATA, id, value), delayMs)

    private fun handle(link: BraceletRadio.Link, op: Int, id: Int, value: ByteArray) {
        if (id == ID_PASSWORD) {
            val pwd = String(value, Charsets.US_ASCII)
            when (op) {
                OP_CONTROL -> {
                    signedIn = pwd == password
                    ack(link, id, if (signedIn) 0 else 1)
                }
                OP_SET -> if (!signedIn) ack(link, id, 3) else if (pwd.length != 4 || !pwd.all { it.isDigit() }) ack(link, id, 2) else {
                    password = pwd
                    ack(link, id, 0)
                }
                else -> ack(link, id, 2)
            }
            return
        }
        if (!signedIn) {
            ack(link, id, 3)
            return
        }
        when {
            op == OP_GET && id == 611 -> data(link, id, menu())
            op == OP_GET && id == 515 -> data(link, id, bytes(battery))
            op == OP_GET && id == 516 -> data(link, id, str(firmware) + str(model) + str(firmware.substringAfterLast('_')))
            id == 528 && op == OP_GET -> data(link, id, encodeAlarms())
            id == 528 && op == OP_SET -> setAlarms(link, value)
            id in settings && op == OP_GET -> data(link, id, settings.getValue(id))
            id in settings && op == OP_SET -> if (valid(id, value)) {
                settings[id] = value
                ack(link, id, 0)
            } else {
                ack(link, id, 2)
            }
            op == OP_CONTROL && id == 546 -> powerControl(link, value)
            op == OP_CONTROL && id == 1545 -> measure(link, value)
            op == OP_CONTROL && id == 1540 -> sport(link, value)
            op == OP_CONTROL && id == 1539 -> {
                lastShown = "call:" + readStr(value, 0)
                ack(link, id, 0)
            }
            op == OP_CONTROL && id == 1025 -> {
                lastShown = "message:" + readStr(value, 9)
                ack(link, id, 0)
            }
            op == OP_CONTROL && (id == 564 || id == 1542 || id == 1537) -> ack(link, id, 0)
            op == OP_GET && id == 1308 -> data(link, id, bytes(workouts.size) + workouts.fold(ByteArray(0)) { a, b -> a + b })
            op == OP_GET && id in HISTORY -> data(link, id, history(id))
            else -> ack(link, id, 0xFE)
        }
    }

    /** Hours and minutes in range, switches 0 or 1, the lengths each setting has. */
    private fun valid(id: Int, value: ByteArray): Boolean {
        val old = settings.getValue(id)
        if (value.size != old.size) return false
        val u = value.map { it.toInt() and 0xFF }
        return when (id) {
            524, 626, 525, 527, in MONITORS -> u[0] <= 1 && u[1] <= 23 && u[2] <= 59 && u[3] <= 23 && u[4] <= 59
            645, 616, 637, 542, 529, 1541 -> u[0] <= 1
            520 -> u[0] in 3..60
            614 -> u[0] <= 1 && u[1] in 1..5
            612 -> u[0] <= 3
            633 -> u[0] <= 1 && u[1] in 60..220
            634 -> u[0] <= 1 && u[1] in 70..99
            else -> true
        }
    }

    private fun setAlarms(link: BraceletRadio.Link, value: ByteArray) {
        val list = mutableListOf<Alarm>()
        try {
            val b = ByteBuffer.wrap(value)
            repeat(b.get().toInt() and 0xFF) {
                val id = b.get().toInt() and 0xFF
                val hour = b.get().toInt() and 0xFF
                val min = b.get().toInt() and 0xFF
                val open = b.get().toInt() != 0
                val mask = b.get().toInt() and 0x7F
                val tag = ByteArray(b.get().toInt() and 0xFF).also { b.get(it) }
                if (hour > 23 || min > 59) throw IllegalArgumentException("time")
                list += Alarm(id, hour, min, open, mask, String(tag, Charsets.UTF_8))
            }
        } catch (e: RuntimeException) {
            ack(link, 528, 2)
            return
        }
        if (list.size > MAX_ALARMS) {
            ack(link, 528, 2)
            return
        }
        // New alarms (id 0) get the lowest free id.
        val used = list.map { it.id }.filter { it != 0 }.toMutableSet()
        list.filter { it.id == 0 }.forEach { a -> a.id = (1..MAX_ALARMS).first { it !in used }.also { used += it } }
        alarms.clear()
        alarms += list
        ack(link, 528, 0)
        data(link, 528, encodeAlarms(), 30L)
    }

    private fun encodeAlarms(): ByteArray {
        var out = bytes(alarms.size)
        for (a in alarms) out += bytes(a.id, a.hour, a.min, if (a.open) 1 else 0, a.mask) + str(a.tag)
        return out
    }

    /** 0 restart, 1 power off, 2 factory reset: each drops the link after the ack. */
    private fun powerControl(link: BraceletRadio.Link, value: ByteArray) {
        val mode = if (value.isNotEmpty()) value[0].toInt() else -1
        if (mode !in 0..2) {
            ack(link, 546, 2)
            return
        }
        ack(link, 546, 0)
        main.postDelayed({
            if (mode == 2) factoryDefaults()
            if (mode == 1) poweredOn = false
            link.drop()
        }, 200L)
    }

    /** Switches the bracelet on again after a power off (the button on the device). */
    fun powerOn() {
        poweredOn = true
    }

    // ---- realtime measurement: three readings a second apart, then the end ----

    private fun measure(link: BraceletRadio.Link, value: ByteArray) {
        if (value.size < 2 || value[1].toInt() !in 1..7) {
            ack(link, 1545, 2)
            return
        }
        val open = value[0].toInt() == 1
        val type = value[1].toInt()
        ack(link, 1545, 0)
        if (!open) return
        val base = (System.currentTimeMillis() / 1000 % 7).toInt()
        for (i in 1..3) {
            val (v, extra) = when (type) {
                1 -> (70 + base + i) * 10 to 0
                2 -> (115 + base + i) * 10 to (74 + i) * 10
                3 -> (96 + (base + i) % 3) * 10 to 0
                4 -> 364 + (base + i) % 4 to 0
                5 -> (42 + base + i) * 10 to 0
                6 -> (28 + base + i) * 10 to 0
                else -> 52 + (base + i) % 6 to 0
            }
            data(link, ID_REALTIME, bytes(type) + u16(v) + u16(extra) + bytes(0), 1000L * i)
        }
        data(link, ID_REALTIME, bytes(type) + u16(0) + u16(0) + bytes(1), 3200L)
    }

    // ---- workouts ----

    private fun sport(link: BraceletRadio.Link, value: ByteArray) {
        if (value.size < 2 || value[1].toInt() !in 1..4) {
            ack(link, 1540, 2)
            return
        }
        val mode = value[0].toInt() and 0xFF
        val control = value[1].toInt()
        val w = workout
        when (control) {
            1 -> if (w == null) {
                workout = Workout(mode, System.currentTimeMillis() / 1000).also { tick(link, it) }
            }
            2 -> w?.paused = true
            3 -> w?.paused = false
            4 -> if (w != null) {
                workout = null
                val distance = w.steps * 7 / 10
                val hrs = w.hrs.joinToString(",")
                workouts += u32(w.start) + u32(w.seconds.toLong()) + bytes(w.mode) + u32(w.steps.toLong()) + u32(distance.toLong()) +
                    u32(w.steps * 40L) + bytes(if (w.hrs.isEmpty()) 0 else w.hrs.average().toInt()) + str(hrs) + str("")
            }
        }
        ack(link, 1540, 0)
        link.notifyFrame(frame(OP_PUSH, 1540, bytes(mode, control)), 30L)
    }

    /** Every two seconds of a running workout the bracelet reports its totals (547). */
    private fun tick(link: BraceletRadio.Link, w: Workout) {
        main.postDelayed({
            if (workout !== w || !link.up) return@postDelayed
            if (!w.paused) {
                w.seconds += 2
                w.steps += 5
                w.hrs += 96 + w.seconds % 9
                link.notifyFrame(
                    frame(OP_PUSH, 547, u32(w.seconds.toLong()) + u32(w.steps.toLong()) + u32(w.steps * 7 / 10L) + u32(w.steps * 40L) + bytes(w.hrs.last())),
                    0L,
                )
            }
            tick(link, w)
        }, 2000L)
    }

    // ---- capabilities ----

    private fun menu(): ByteArray {
        val bits = ByteArray((MENU_FLAGS + 7) / 8)
        for (i in SUPPORTED) bits[i / 8] = (bits[i / 8].toInt() or (1 shl (i % 8))).toByte()
        return bits + bytes(60)
    }

    // ---- history: a week of readings, hourly, up to the current hour ----

    private fun history(id: Int): ByteArray {
        val zone = ZoneId.systemDefault()
        val now = Instant.now().epochSecond
        val today = LocalDate.now(zone)
        val days = (6 downTo 0).map { today.minusDays(it.toLong()) }
        return when (id) {
            1285 -> sleep(days, zone, now)
            1282 -> {
                val records = ByteArrayOutputStream()
                var count = 0
                for ((d, day) in days.withIndex()) {
                    val start = day.atStartOfDay(zone).toEpochSecond()
                    for (h in 7..22) {
                        val t = start + h * 3600L
                        if (t > now) break
                        val steps = steps(d, h)
                        records.write(str(day.toString()) + u32(t) + u16(steps) + u16(steps * 40) + u16(steps * 7 / 10))
                        count++
                    }
                }
                u16(count) + records.toByteArray()
            }
            1306 -> {
                val start = today.atStartOfDay(zone).toEpochSecond()
                val items = ByteArrayOutputStream()
                var n = 0
                var total = 0
                for (h in 7..22) {
                    val t = start + h * 3600L
                    if (t > now) break
                    val s = steps(6, h)
                    items.write(bytes(h) + u32(t) + u16(s) + u16(s * 40) + u16(s * 7 / 10))
                    total += s
                    n++
                }
                bytes(1) + str(today.toString()) + u32(start) + bytes(60) + u32(total.toLong()) + u32(total * 40L) + u32(total * 7 / 10L) +
                    bytes(n) + items.toByteArray()
            }
            else -> {
                var out = bytes(days.size)
                for ((d, day) in days.withIndex()) {
                    val start = day.atStartOfDay(zone).toEpochSecond()
                    val readings = ByteArrayOutputStream()
                    var n = 0
                    for (h in 0..23) {
                        val t = start + h * 3600L + 600L
                        if (t > now) break
                        val (v, extra) = reading(id, d, h)
                        readings.write(u32(t) + u16(v) + u16(extra))
                        n++
                    }
                    out += str(day.toString()) + u32(start) + u16(n) + readings.toByteArray()
                }
                out
            }
        }
    }

    private fun steps(d: Int, h: Int) = 180 + (h * 37 + d * 11) % 620

    private fun reading(id: Int, d: Int, h: Int): Pair<Int, Int> {
        val night = h < 7
        return when (id) {
            1283 -> (if (night) 56 else 66) + (d * 7 + h * 13) % 24 to 0
            1289 -> 95 + (d + h) % 5 to 0
            1284 -> 110 + (h * 3 + d) % 16 to 70 + (h + d * 2) % 11
            1288 -> 362 + (h + d) % 9 to 0
            1290 -> 32 + (h * 5 + d) % 30 to 0
            1293 -> (if (night) 12 else 24) + (h * 7 + d) % 40 to 0
            else -> 46 + (h + d) % 16 to 0
        }
    }

    /** The night before each day: asleep near 23:00, about seven and a half hours in stages. */
    private fun sleep(days: List<LocalDate>, zone: ZoneId, now: Long): ByteArray {
        val stages = listOf(1 to 25, 2 to 60, 1 to 45, 3 to 30, 0 to 5, 1 to 50, 2 to 55, 3 to 35, 1 to 60, 3 to 40, 1 to 35)
        var out = ByteArray(0)
        var count = 0
        for ((d, day) in days.withIndex()) {
            val asleep = day.minusDays(1).atStartOfDay(zone).toEpochSecond() + 23 * 3600L - 600L + (d * 7 % 40) * 60L
            val total = stages.sumOf { it.second }
            val awake = asleep + total * 60L
            if (awake > now) continue
            out += str(day.toString()) + u32(asleep) + u32(asleep) + u32(awake) + u16(total) + bytes(stages.size)
            for ((type, len) in stages) out += bytes(type) + u16(len)
            count++
        }
        return bytes(count) + out
    }

    companion object {
        private const val TAG = "RwfitBracelet"
        private const val MAGIC = 0xBA
        private const val HEADER = 8
        private const val OP_SET = 0x01
        private const val OP_GET = 0x02
        private const val OP_CONTROL = 0x03
        private const val OP_ACK = 0x81
        private const val OP_DATA = 0x82
        private const val OP_PUSH = 0x84
        private const val ID_PASSWORD = 772
        private const val ID_REALTIME = 548
        private const val MAX_ALARMS = 5
        private val MONITORS = intArrayOf(534, 539, 549, 618, 619, 622, 636).toList()
        private val HISTORY = listOf(1283, 1289, 1284, 1288, 1290, 1293, 1296, 1285, 1282, 1306)

        /** Number of capability flags and those this bracelet has, in the SDK's SupportMenuBean order. */
        private const val MENU_FLAGS = 76
        private val SUPPORTED = listOf(
            0, 1, 2, 3, 4, 5, 6, 7, // hr, SpO2, hrv, sleep, temperature, stress, blood pressure, blood sugar
            10, 11, 14, 16, 17, 18, 19, 20, 21, 22, // step, hr monitor, health monitor, sedentary, drink, alarm, screen
            26, 30, 31, 41, 47, 48, 49, 50, 54, // restart, power off, find device, LED, photo, wear hand, messages, new sport
            56, 57, 58, 60, 61, 62, 63, 69, 71, 73, 74, // reminders, vibration, count, fall detect, password, screen, units
        )

        fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }
        fun u16(v: Int) = bytes(v shr 8, v)
        fun u32(v: Long) = bytes((v shr 24).toInt(), (v shr 16).toInt(), (v shr 8).toInt(), v.toInt())
        fun str(s: String): ByteArray {
            val b = s.toByteArray(Charsets.UTF_8).let { if (it.size > 255) it.copyOf(255) else it }
            return bytes(b.size) + b
        }

        private fun readStr(value: ByteArray, offset: Int): String {
            if (offset >= value.size) return ""
            val n = value[offset].toInt() and 0xFF
            return String(value, offset + 1, minOf(n, value.size - offset - 1), Charsets.UTF_8)
        }

        fun frame(op: Int, id: Int, value: ByteArray): ByteArray {
            val body = u16(id) + value
            val crc = crc16(body)
            return bytes(MAGIC, op) + u16(value.size) + u16(crc) + body
        }

        /** CRC-16/CCITT-FALSE over command, key and value. */
        fun crc16(data: ByteArray): Int {
            var crc = 0xFFFF
            for (b in data) {
                crc = crc xor ((b.toInt() and 0xFF) shl 8)
                repeat(8) { crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1 }
            }
            return crc and 0xFFFF
        }
    }
}
