/*
 * Receives the vendor-generated HRV analysis requested by HrvOriginListener, maps each report to
 * HrvReportItem and emits them for the captured MAC.
 */
package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.HrvReportItem
import com.vellenex.app.ble.VendorEvent
import com.evmero.protocol.listener.data.IHrvAnalysisReportListener
import com.evmero.protocol.model.datas.HrvAnalysisReport
import kotlin.jvm.internal.Ref

/**
 * SDK 生成 HRV 分析报告完成 → 映射发射 [VendorEvent.HrvAnalysisReceived]。
 */
internal class HrvAnalysisListener(
    private val gotReport: Ref.BooleanRef,
    private val adapter: EvmeroAdapter,
    private val mac: String,
    private val latestDate: String,
    private val done: (Boolean) -> Unit,
) : IHrvAnalysisReportListener {

    override fun onHrvAnalysisReport(date: String?, reports: List<HrvAnalysisReport>?) {
        // Null title or content become empty strings. Stars clamp to 0..5, so 7 becomes 5 and -1
        // becomes 0.
        val items = reports.orEmpty().map {
            HrvReportItem(
                it.title.orEmpty(),
                it.content.orEmpty(),
                it.starCount.coerceIn(0, 5),
            )
        }
        // Marks the flag shared with HrvOriginListener so its completion and timeout callbacks
        // skip their error path; a null date falls back to latestDate.
        gotReport.element = true
        adapter.emit(VendorEvent.HrvAnalysisReceived(mac, date ?: latestDate, items))
        adapter.log("厂商 HRV 分析：${items.size} 条（date=$latestDate）")
        done(true)
    }
}
