/*
 * Gathers activity history read back from the device through one origin-data listener. Five-minute
 * records are emitted at once as MET samples. Half-hour sport parts become ActivitySlot entries,
 * appended to the shared byDate map under their local day. Completion and timeout both pass
 * byDate, finished, todaySport and done to finishReadActivity and differ only in the success flag,
 * so slots gathered before a timeout still reach it.
 */
package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.domain.ActivitySlot
import com.vellenex.app.domain.Metric
import com.evmero.protocol.listener.data.IOriginData3Listener
import com.evmero.protocol.model.datas.HRVOriginData
import com.evmero.protocol.model.datas.OriginData3
import com.evmero.protocol.model.datas.OriginHalfHourData
import com.evmero.protocol.model.datas.Spo2hOriginData
import com.evmero.protocol.model.datas.SportData
import java.time.LocalDate
import java.time.ZoneId
import kotlin.jvm.internal.Ref

/**
 * 步数 / 里程 / 卡路里回填监听（IOriginData3Listener）：
 * - 30 分钟活动数据 → byDate（按本地日分桶）
 * - 5 分钟记录 → Metric.MET 样本
 * 读取完成 / 超时 → finishReadActivity 用已收数据收尾。
 */
internal class ActivityOriginListener(
    private val adapter: EvmeroAdapter,
    private val byDate: LinkedHashMap<LocalDate, MutableList<ActivitySlot>>,
    private val finished: Ref.BooleanRef,
    private val outer: EvmeroAdapter,
    private val todaySport: Ref.ObjectRef<SportData?>,
    private val done: (Boolean) -> Unit,
) : IOriginData3Listener {

    // 5 分钟记录 → MET 样本
    override fun onOriginFiveMinuteListDataChange(originDataList: List<OriginData3>?) {
        // Without a current MAC the whole batch is dropped: no samples are emitted and nothing is
        // logged.
        val mac = adapter.currentMac ?: return
        val records = originDataList.orEmpty()
        val samples = records.flatMap { adapter.toSamples(it, Metric.MET) }
        samples.forEach { adapter.emit(VendorEvent.SampleReceived(mac, it)) }
        adapter.log("梅脱推算：5 分钟记录 ${records.size} 条 → 梅脱样本 ${samples.size} 个")
    }

    // 30 分钟活动数据：按本地日分桶
    override fun onOriginHalfHourDataChange(halfHourData: OriginHalfHourData?) {
        // A null payload or part list adds nothing. Each instant is bucketed in the system default
        // zone, so 16:30 UTC lands on the next local day under UTC+8.
        halfHourData?.halfHourSportDatas.orEmpty().forEach { part ->
            val at = adapter.deviceInstant(part.date, part.time)
            val day = at.atZone(ZoneId.systemDefault()).toLocalDate()
            // Negative readings clamp to zero first. Distance is then multiplied by 1000, so 1.25
            // becomes 1250.0.
            byDate.getOrPut(day) { mutableListOf() }.add(
                ActivitySlot(
                    at,
                    part.stepValue.coerceAtLeast(0),
                    (part.disValue.coerceAtLeast(0.0)) * 1000.0,
                    part.calValue.coerceAtLeast(0.0),
                )
            )
        }
    }

    override fun onReadOriginComplete() {
        finishReadActivity(finished, outer, byDate, todaySport, done, success = true)
    }

    override fun onReadTimeout(day: Int) {
        finishReadActivity(finished, outer, byDate, todaySport, done, success = false)
    }

    // 以下回调本监听不消费
    override fun onOriginHRVOriginListDataChange(originHrvDataList: List<HRVOriginData>?) {}
    override fun onOriginSpo2OriginListDataChange(originSpo2hDataList: List<Spo2hOriginData>?) {}
    override fun onReadOriginProgress(progress: Float) {}
    override fun onReadOriginProgressDetail(day: Int, date: String?, allPackage: Int, currentPackage: Int) {}
}
