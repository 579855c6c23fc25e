package com.vellenex.app.ble.evmero

import android.os.Handler
import android.os.Looper
import com.vellenex.app.ble.SportRecordItem
import com.vellenex.app.ble.VendorAdapter
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.domain.ActivitySlot
import com.vellenex.app.domain.DailyActivity
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.Sample
import com.vellenex.app.domain.SampleOrigin
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.base.IBleWriteResponse
import com.evmero.protocol.listener.data.ISportModelOriginListener
import com.evmero.protocol.model.datas.SportData
import com.evmero.protocol.model.datas.SportModelGPSWatchOriginHeadData
import com.evmero.protocol.model.datas.SportModelOriginHeadData
import com.evmero.protocol.model.datas.SportModelOriginItemData
import com.evmero.protocol.model.datas.TimeData
import java.time.LocalDate
import kotlin.math.roundToLong

class EvmeroAdapter : VendorAdapter {

    companion object

    internal var currentMac: String? = null

    /**
     * Set while a sport-record read is in flight; [sportRecordsGuardReset] clears it
     * if the read never reports back.
     */
    private var sportRecordsReading = false

    private val serialQueue = SerialBleQueue()

    internal val writeResponse =
        object : IBleWriteResponse {
            override fun onResponse(code: Int) {}
        }

    private val sportRecordsGuard = Handler(Looper.getMainLooper())
    private val sportRecordsGuardReset = Runnable { sportRecordsReading = false }

    override fun readSportRecords() {
        val mac = currentMac ?: return
        if (!supportsWorkout) {
            emit(VendorEvent.Error("sport", "当前设备不支持运动模式功能"))
            return
        }
        if (sportRecordsReading) {
            log("运动记录读取中，忽略重复请求")
            return
        }
        sportRecordsReading = true
        // Clear any earlier pending reset first, so only one reset is ever queued.
        sportRecordsGuard.removeCallbacks(sportRecordsGuardReset)
        // Posted 5 s past the 90 s given to the queue below, so the in-flight flag is still
        // released if the read never calls back.
        sportRecordsGuard.postDelayed(sportRecordsGuardReset, 95_000L)
        log("读取设备端运动记录（readSportModelOrigin）")
        serialQueue.enqueue("readSportRecords", 90_000L) { done ->
            val heads = mutableListOf<SportModelOriginHeadData>()
            val gpsHeads = mutableListOf<SportModelGPSWatchOriginHeadData>()
            val itemsByKey = HashMap<String, List<SportModelOriginItemData>>()
            var finished = false

            // Per-minute items are matched to their head record by date and start time.
            fun key(
                date: String?,
                start: TimeData?,
            ) = "${date.orEmpty()}|${start?.hour ?: -1}:${start?.minute ?: -1}"

            // Completion and the failure path can both reach this; only the first call takes
            // effect.
            fun finish(success: Boolean) {
                if (finished) return
                finished = true
                sportRecordsReading = false
                sportRecordsGuard.removeCallbacks(sportRecordsGuardReset)
                if (success) {
                    val records =
                        (
                            heads.map { head ->
                                val rates =
                                    (itemsByKey[key(head.date, head.startTime)] ?: emptyList())
                                        .sortedBy { it.minute }
                                        .mapNotNull { item -> item.rate.takeIf { it > 0 } }
                                head.toSportRecordItem(rates)
                            } +
                                gpsHeads.mapNotNull { head ->
                                    val rates =
                                        (itemsByKey[key(head.date, head.startTime)] ?: emptyList())
                                            .sortedBy { it.minute }
                                            .mapNotNull { item -> item.rate.takeIf { it > 0 } }
                                    head.toSportRecordItem(rates)
                                }
                        ).distinctBy { it.startEpochSec }
                            .sortedByDescending { it.startEpochSec }
                    emit(VendorEvent.SportRecordsReceived(mac, records))
                    log(
                        "设备端运动记录：${records.size} 条（含逐分钟心率的 " +
                            "${records.count { it.hrSamples.isNotEmpty() }} 条）",
                    )
                }
                done(success)
            }

            // This only catches a synchronous throw while starting the read. Later listener
            // callbacks are outside it.
            runCatching {
                VPOperateManager.getInstance().readSportModelOrigin(
                    writeResponse,
                    object : ISportModelOriginListener {
                        override fun onReadOriginProgress(progress: Float) {}

                        override fun onReadOriginProgressDetail(
                            day: Int,
                            date: String?,
                            allPackage: Int,
                            currentPackage: Int,
                        ) {}

                        override fun onHeadChangeListListener(head: SportModelOriginHeadData?) {
                            if (head != null) heads.add(head)
                        }

                        override fun onItemChangeListListener(items: List<SportModelOriginItemData>?) {
                            // Items belong to the most recently received head. Items arriving
                            // before any head are dropped, and a later batch with the same key
                            // replaces an earlier one.
                            val head = heads.lastOrNull() ?: return
                            if (items != null) itemsByKey[key(head.date, head.startTime)] = items
                        }

                        override fun onReadOriginComplete() {
                            finish(true)
                        }
                    },
                )
            }.onFailure { e ->
                log("读取设备端运动记录失败：${e.message}")
                emit(VendorEvent.Error("sport", "读取设备端运动记录失败：${e.message}"))
                // On failure no records are emitted; the queue is only told the task is done.
                finish(false)
            }
        }
    }

    private fun SportModelOriginHeadData.toSportRecordItem(hrSamples: List<Int>): SportRecordItem {
        // sportTime is used when it is positive, otherwise sportDuration. Negatives become 0, so
        // sportTime 0 with sportDuration 1800 gives 1800.
        val duration = sportTime.coerceAtLeast(0).let { if (it <= 0) sportDuration.coerceAtLeast(0) else it }
        return SportRecordItem(
            deviceInstant(date, startTime).epochSecond,
            duration,
            evmeroSportTypeName(sportType),
            stepCount.coerceAtLeast(0).toLong(),
            (distance.coerceAtLeast(0.0) * 1000).roundToLong(),
            kcals.coerceAtLeast(0.0).roundToLong(),
            averRate.coerceAtLeast(0),
            hrSamples,
            oxSportTimes = oxsporttimes.coerceAtLeast(0),
        )
    }

    private fun SportModelGPSWatchOriginHeadData.toSportRecordItem(hrSamples: List<Int>): SportRecordItem? {
        // GPS records with no positive sportTime are skipped entirely.
        if (sportTime <= 0) return null
        // Unlike plain heads, distance is only rounded and calories are divided by 1000, so
        // 245600.0 becomes 246.
        return SportRecordItem(
            deviceInstant(date, startTime).epochSecond,
            sportTime,
            evmeroSportTypeName(sportType),
            stepCount.coerceAtLeast(0).toLong(),
            distance.coerceAtLeast(0.0).roundToLong(),
            (calories.coerceAtLeast(0.0) / 1000.0).roundToLong(),
            avgHeartRate.takeIf { it > 0 } ?: averRate.coerceAtLeast(0),
            hrSamples,
            oxSportTimes = oxSportDuration.coerceAtLeast(0),
        )
    }

    /**
     * Unknown type codes fall back to a generic name.
     */
    private fun evmeroSportTypeName(type: Int): String =
        when (type) {
            1 -> "户外跑步"
            2 -> "户外步行"
            3 -> "室内跑步"
            4 -> "室内步行"
            5 -> "徒步"
            6 -> "踏步机"
            7 -> "户外骑行"
            8 -> "室内骑行"
            9 -> "椭圆机"
            10 -> "划船器"
            11 -> "登山"
            12 -> "游泳"
            13 -> "仰卧起坐"
            else -> "运动"
        }

    private fun finishActivity(
        byDate: Map<LocalDate, List<ActivitySlot>>,
        todaySport: SportData?,
    ) {
        val mac = currentMac ?: return
        val today = LocalDate.now()
        val days =
            byDate
                .map { (date, slots) ->
                    val slotSteps = slots.sumOf { it.steps }
                    val slotDistance = slots.sumOf { it.distanceM }
                    val slotKcal = slots.sumOf { it.caloriesKcal }
                    // Today's totals come from the device's live sport data when available.
                    val isToday = date == today
                    // For today, live sport data replaces the slot sums when it is present. Its
                    // distance is scaled by 1000, so 2.35 becomes 2350.0.
                    DailyActivity(
                        date,
                        if (isToday && todaySport != null) todaySport.step else slotSteps,
                        if (isToday && todaySport != null) todaySport.dis * 1000.0 else slotDistance,
                        if (isToday && todaySport != null) todaySport.kcal else slotKcal,
                        slots.sortedBy { it.at },
                    )
                }.sortedBy { it.date }
                .toMutableList()
        // Today is still reported from live data when no slots exist for it.
        if (todaySport != null && days.none { it.date == today }) {
            days.add(DailyActivity(today, todaySport.step, 1000.0 * todaySport.dis, todaySport.kcal))
        }
        if (days.isNotEmpty()) {
            emit(VendorEvent.ActivityReceived(mac, days))
        }
        days.forEach { day ->
            day.slots.filter { it.steps > 0 }.forEach { slot ->
                val sample = Sample(Metric.STEPS, slot.steps.toDouble(), slot.at, SampleOrigin.SCHEDULED, false)
                emit(VendorEvent.SampleReceived(mac, sample))
            }
        }
        log("活动回读：${days.size} 天，今天 ${days.firstOrNull { it.date == today }?.steps ?: 0} 步")
    }

    override val supportsWorkout: Boolean
        get() = runCatching { vpSp().isSupportSportModel || vpSp().isSupportMultSportModel }.getOrDefault(false)
}
