/*
 * Receives a health data sync and passes on only the samples of the single metric the handler was
 * built for. Each onSync method returns at once when its stream is not that metric, then walks
 * every bean's items, treating null lists as empty. Most samples go to adapter.emitScheduled along
 * with mac and the from/to window. Sleep nights are instead checked against the window here and
 * emitted directly.
 */
package com.vellenex.app.ble.rwfit

import com.example.blesdk.bean.sync.BloodOxySyncBean
import com.example.blesdk.bean.sync.BloodPressSyncBean
import com.example.blesdk.bean.sync.BloodSugarSyncBean
import com.example.blesdk.bean.sync.BodyTempSyncBean
import com.example.blesdk.bean.sync.BreatheSyncBean
import com.example.blesdk.bean.sync.HeartRateSyncBean
import com.example.blesdk.bean.sync.HrvSyncBean
import com.example.blesdk.bean.sync.PressureSyncBean
import com.example.blesdk.bean.sync.SleepSyncBean
import com.example.blesdk.bean.sync.StepSyncBean
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.MetricSanity
import com.vellenex.app.domain.SleepNight

import java.time.Instant

/** 按 [from,to] 过滤同步数据，逐条上报所选指标。 */
internal class SchedHandler(
    private val adapter: RwfitAdapter,
    private val mac: String,
    private val metric: Metric,
    private val from: Instant,
    private val to: Instant,
) : HealthSyncHandler() {
    override fun onSyncHr(data: MutableList<HeartRateSyncBean>?) {
        // Heart rate passes false as the fifth argument, as SpO2, temperature and steps do; blood
        // pressure, pressure, sugar and HRV pass true.
        if (metric != Metric.HEART_RATE) return
        (data ?: emptyList()).forEach { b ->
            (b.items ?: emptyList()).forEach { it ->
                adapter.emitScheduled(mac, Metric.HEART_RATE, it.hr.toDouble(), it.timeMills, false, from, to)
            }
        }
    }
    override fun onSyncBp(data: MutableList<BloodPressSyncBean>?) {
        // Either blood pressure metric opens this branch, and both halves are then emitted, so
        // choosing only diastolic still produces systolic samples too.
        if (metric != Metric.BLOOD_PRESSURE_SYS && metric != Metric.BLOOD_PRESSURE_DIA) return
        (data ?: emptyList()).forEach { b ->
            (b.items ?: emptyList()).forEach { it ->
                if (adapter.validBpPair(it.sp, it.dp)) {
                    // A pair that fails validBpPair is dropped as a whole, so each systolic sample
                    // has a diastolic partner with the same timeMills.
                    adapter.emitScheduled(mac, Metric.BLOOD_PRESSURE_SYS, it.sp.toDouble(), it.timeMills, true, from, to)
                    adapter.emitScheduled(mac, Metric.BLOOD_PRESSURE_DIA, it.dp.toDouble(), it.timeMills, true, from, to)
                }
            }
        }
    }
    override fun onSyncBo(data: MutableList<BloodOxySyncBean>?) {
        if (metric != Metric.SPO2) return
        (data ?: emptyList()).forEach { b -> (b.items ?: emptyList()).forEach { adapter.emitScheduled(mac, Metric.SPO2, it.bloodOxy.toDouble(), it.timeMills, false, from, to) } }
    }
    /**
     * The raw temperature is divided by 10.0, so a raw 365 is reported as 36.5.
     */
    override fun onSyncTemp(data: MutableList<BodyTempSyncBean>?) {
        if (metric != Metric.TEMPERATURE) return
        (data ?: emptyList()).forEach { b -> (b.items ?: emptyList()).forEach { adapter.emitScheduled(mac, Metric.TEMPERATURE, it.temp / 10.0, it.timeMills, false, from, to) } }
    }
    override fun onSyncPressure(data: MutableList<PressureSyncBean>?) {
        if (metric != Metric.PRESSURE) return
        (data ?: emptyList()).forEach { b -> (b.items ?: emptyList()).forEach { adapter.emitScheduled(mac, Metric.PRESSURE, it.pressure.toDouble(), it.timeMills, true, from, to) } }
    }
    override fun onSyncBloodSugar(data: MutableList<BloodSugarSyncBean>?) {
        if (metric != Metric.BLOOD_SUGAR) return
        (data ?: emptyList()).forEach { b ->
            (b.items ?: emptyList()).forEach {
                // Sugar values go through MetricSanity.normalize; the other metrics are only
                // converted to Double.
                adapter.emitScheduled(mac, Metric.BLOOD_SUGAR, MetricSanity.normalize(Metric.BLOOD_SUGAR, it.sugar), it.timeMills, true, from, to)
            }
        }
    }
    override fun onSyncHrv(data: MutableList<HrvSyncBean>?) {
        if (metric != Metric.HRV) return
        (data ?: emptyList()).forEach { b -> (b.items ?: emptyList()).forEach { adapter.emitScheduled(mac, Metric.HRV, it.hrv.toDouble(), it.timeMills, true, from, to) } }
    }
    override fun onSyncBreath(data: MutableList<BreatheSyncBean>?) {
        // Choosing breath rate makes this handler produce no events at all.
        if (metric != Metric.BREATH_RATE) return
        // 呼吸数据不上报
    }
    override fun onSyncStep(data: MutableList<StepSyncBean>?) {
        if (metric != Metric.STEPS) return
        // 仅记录 1..12000 步之间的样本，极端值丢弃
        (data ?: emptyList()).forEach { b ->
            (b.items ?: emptyList()).forEach {
                // Both bounds are inclusive: 1 and 12000 pass, while 0 and 12001 are dropped. Step
                // items use timestamp, not timeMills.
                if (it.steps in 1..12000) {
                    adapter.emitScheduled(mac, Metric.STEPS, it.steps.toDouble(), it.timestamp, false, from, to)
                }
            }
        }
    }
    /**
     * Nights that toNight returns null for are skipped. A night is kept only if it lies wholly
     * inside the window; a start exactly equal to from or an end exactly equal to to still passes.
     */
    override fun onSyncSleep(data: MutableList<SleepSyncBean>?) {
        if (metric != Metric.SLEEP_SUMMARY) return
        (data ?: emptyList()).forEach { night ->
            val parsed: SleepNight = adapter.toNight(night) ?: return@forEach
            // 仅当整段夜晚落在选定区间内才上报
            if (parsed.sleepStart.isBefore(from) || parsed.sleepEnd.isAfter(to)) return@forEach
            // lastValidAt is set to the current clock time rather than the night's own times, and
            // only for nights that pass the window check.
            adapter.lastValidAt = Instant.now()
            adapter.emit(VendorEvent.SleepNightReceived(mac, parsed))
        }
    }
}
