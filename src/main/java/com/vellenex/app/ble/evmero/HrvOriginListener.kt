/*
 * Drives the vendor HRV analysis from the HRV origin samples the device returns. It keeps the
 * samples with a positive value, picks the group sharing the greatest date string and asks the SDK
 * for a report, which HrvAnalysisListener delivers. gotReport is shared with that listener, so
 * when the read completes or times out, an error and done(false) follow only if no report has
 * arrived yet.
 */
package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.VendorEvent
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.data.IOriginData3Listener
import com.evmero.protocol.model.datas.HRVOriginData
import com.evmero.protocol.model.datas.OriginData3
import com.evmero.protocol.model.datas.OriginHalfHourData
import com.evmero.protocol.model.datas.Spo2hOriginData
import kotlin.jvm.internal.Ref

/**
 * HRV 分析用 origin 监听：取 HRV 值为正的样本中最新日期（date 字典序最大）的一组 →
 * SDK 生成分析报告 → 映射发射；读取结束仍未得到报告 → Error 提示。
 */
internal class HrvOriginListener(
    private val gotReport: Ref.BooleanRef,
    private val adapter: EvmeroAdapter,
    private val mac: String,
    private val done: (Boolean) -> Unit,
) : IOriginData3Listener {

    override fun onOriginHRVOriginListDataChange(originHrvDataList: List<HRVOriginData>?) {
        val records = originHrvDataList.orEmpty().filter { it.hrvValue > 0 }
        // With no usable samples nothing is requested; the error then comes from
        // onReadOriginComplete or onReadTimeout.
        if (records.isEmpty()) return
        // Plain string comparison, with null dates treated as empty, so the maximum is the newest
        // day only when every date uses the same zero-padded format.
        val latestDate = records.maxOf { it.date.orEmpty() }
        val latest = records.filter { it.date.orEmpty() == latestDate }
        runCatching {
            VPOperateManager.getInstance()
                .getHrvAnalysisReport(latest, HrvAnalysisListener(gotReport, adapter, mac, latestDate, done))
        }.onFailure {
            adapter.emit(VendorEvent.Error("hrvAnalysis", "厂商 HRV 分析生成失败：${it.message}"))
            done(false)
        }
    }

    override fun onReadOriginComplete() {
        if (!gotReport.element) {
            adapter.emit(VendorEvent.Error("hrvAnalysis", "设备未回传 HRV 原始样本，无法生成厂商分析"))
            done(false)
        }
    }

    override fun onReadTimeout(day: Int) {
        if (!gotReport.element) {
            adapter.emit(VendorEvent.Error("hrvAnalysis", "读取 HRV 原始样本超时"))
            done(false)
        }
    }

    // 以下回调本监听不消费
    override fun onOriginFiveMinuteListDataChange(originDataList: List<OriginData3>?) {}
    override fun onOriginHalfHourDataChange(halfHourData: OriginHalfHourData?) {}
    override fun onOriginSpo2OriginListDataChange(originSpo2hDataList: List<Spo2hOriginData>?) {}
    override fun onReadOriginProgress(progress: Float) {}
    override fun onReadOriginProgressDetail(day: Int, date: String?, allPackage: Int, currentPackage: Int) {}
}
