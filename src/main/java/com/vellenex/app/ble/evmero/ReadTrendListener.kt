/*
 * Turns historical origin data from the device into SampleReceived events for the single metric
 * given at construction. Each data callback returns early on a null list, refreshes
 * owner.lastValidAt, and then needs owner.currentMac before it emits anything. Five-minute and
 * half-hour records are converted by owner.toSamples. HRV, SpO2 and breath-rate samples are built
 * here as SCHEDULED samples timed by owner.deviceInstant. Progress, timeout and completion
 * callbacks are ignored, so this listener sends no end-of-read signal.
 */
package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.Sample
import com.vellenex.app.domain.SampleOrigin
import com.evmero.protocol.listener.data.IOriginData3Listener
import com.evmero.protocol.model.datas.HRVOriginData
import com.evmero.protocol.model.datas.OriginData3
import com.evmero.protocol.model.datas.OriginHalfHourData
import com.evmero.protocol.model.datas.Spo2hOriginData
import java.time.Instant

/** 历史趋势：OriginData → 领域样本。 */
internal class ReadTrendListener(
    private val owner: EvmeroAdapter,
    private val metric: Metric,
) : IOriginData3Listener {

    override fun onOriginFiveMinuteListDataChange(originDataList: List<OriginData3>?) {
        // A null list returns before lastValidAt changes. An empty list still refreshes
        // lastValidAt but emits nothing.
        val records = originDataList ?: return
        owner.lastValidAt = Instant.now()
        // lastValidAt is updated before the mac check, so data that arrives without a current
        // device still counts as recently received.
        val mac = owner.currentMac ?: return
        // flatMap joins the samples from all records. For example, 12 records where two yield
        // nothing give 10 samples.
        val samples = records.flatMap { data -> owner.toSamples(data, metric) }
        // Only the MET metric logs the record-to-sample counts, such as 12 → 10, which shows how
        // many five-minute records produced a MET value.
        if (metric == Metric.MET) {
            owner.log(
                "梅脱推算：5 分钟记录 ${records.size} 条 → 梅脱样本 ${samples.size} 个",
            )
        }
        samples.forEach { owner.emit(VendorEvent.SampleReceived(mac, it)) }
    }
    override fun onOriginHalfHourDataChange(halfHourData: OriginHalfHourData?) {
        val data = halfHourData ?: return
        owner.lastValidAt = Instant.now()
        val mac = owner.currentMac ?: return
        // A half-hour batch arrives as one object and is passed whole to toSamples.
        owner.toSamples(data, metric).forEach { owner.emit(VendorEvent.SampleReceived(mac, it)) }
    }
    override fun onReadOriginProgressDetail(day: Int, date: String?, allPackage: Int, currentPackage: Int) { }
    /**
     * HRV 历史明细：只取大于 0 的值，样本标记为 volatile。
     */
    override fun onOriginHRVOriginListDataChange(originHrvDataList: List<HRVOriginData>?) {
        // The metric check comes first, so an HRV list delivered during a read for another metric
        // does not refresh lastValidAt.
        if (metric != Metric.HRV) return
        val records = originHrvDataList ?: return
        owner.lastValidAt = Instant.now()
        val mac = owner.currentMac ?: return
        records.filter { it.hrvValue > 0 }.forEach { data ->
            owner.emit(
                VendorEvent.SampleReceived(
                    mac,
                    Sample(
                        metric = Metric.HRV,
                        value = data.hrvValue.toDouble(),
                        observedAt = owner.deviceInstant(data.date, data.getmTime()),
                        origin = SampleOrigin.SCHEDULED,
                        vendorDerived = true,
                    ),
                ),
            )
        }
    }
    /**
     * 血氧/呼吸率历史明细：同一条记录里 oxygenValue=血氧、respirationRate=呼吸率。
     * 按当前指标各取各的非零值产样本（SPO2 持久，呼吸率 volatile）。
     */
    override fun onOriginSpo2OriginListDataChange(originSpo2hDataList: List<Spo2hOriginData>?) {
        // SPO2 and BREATH_RATE reads both arrive through this callback. Each record yields at most
        // one sample, for whichever metric is current.
        if (metric != Metric.SPO2 && metric != Metric.BREATH_RATE) return
        val records = originSpo2hDataList ?: return
        owner.lastValidAt = Instant.now()
        val mac = owner.currentMac ?: return
        records.forEach { data ->
            if (metric == Metric.SPO2) {
                // A record with oxygenValue 0 gives no SpO2 sample, even if its respirationRate is
                // nonzero.
                val value = data.oxygenValue
                if (value > 0) owner.emit(
                    VendorEvent.SampleReceived(
                        mac,
                        Sample(
                            metric = Metric.SPO2,
                            value = value.toDouble(),
                            observedAt = owner.deviceInstant(data.date, data.getmTime()),
                            origin = SampleOrigin.SCHEDULED,
                            vendorDerived = false,
                        ),
                    ),
                )
            } else {
                val rate = data.respirationRate
                if (rate > 0) owner.emit(
                    VendorEvent.SampleReceived(
                        mac,
                        Sample(
                            metric = Metric.BREATH_RATE,
                            value = rate.toDouble(),
                            observedAt = owner.deviceInstant(data.date, data.getmTime()),
                            origin = SampleOrigin.SCHEDULED,
                            vendorDerived = true,
                        ),
                    ),
                )
            }
        }
    }
    override fun onReadOriginProgress(progress: Float) { }
    override fun onReadTimeout(day: Int) { }
    override fun onReadOriginComplete() { }

}
