/*
 * Collects one sport-history read from the device into collections the caller passes in: plain
 * heads, filtered GPS heads, and item details grouped by record key. When the read completes, all
 * of them go with the finished flag to EvmeroAdapter.sportRecordFinish. The collections are only
 * filled here, so whatever holds the same objects sees them grow during the read. adapter is used
 * for logging, while owner is what the finish step receives.
 */
package com.vellenex.app.ble.evmero

import com.evmero.protocol.listener.data.ISportModelOriginListener
import com.evmero.protocol.model.datas.SportModelGPSWatchOriginHeadData
import com.evmero.protocol.model.datas.SportModelOriginHeadData
import com.evmero.protocol.model.datas.SportModelOriginItemData
import kotlin.jvm.internal.Ref

/** 运动历史读取：收集头部与明细，读取完成后统一收尾。 */
internal class ReadSportRecordsListener(
    private val adapter: EvmeroAdapter,
    private val heads: MutableList<SportModelOriginHeadData>,
    private val gpsHeads: MutableList<SportModelGPSWatchOriginHeadData>,
    private val itemsByRecord: HashMap<String, MutableList<SportModelOriginItemData>>,
    private val finished: Ref.BooleanRef,
    private val owner: EvmeroAdapter,
    private val mac: String,
    private val done: (Boolean) -> Unit,
) : ISportModelOriginListener {

    override fun onReadOriginProgress(progress: Float) {
        // Progress is logged as a truncated percentage, for example 0.375 becomes 37%.
        adapter.log("运动记录读取进度 ${(progress * 100).toInt()}%")
    }
    override fun onReadOriginProgressDetail(day: Int, date: String?, allPackage: Int, currentPackage: Int) {
        adapter.log("运动记录分包 day=$day date=$date $currentPackage/$allPackage")
    }
    override fun onHeadChangeListListener(head: SportModelOriginHeadData) {
        adapter.log("运动记录头部：$head")
        // Plain heads are kept without any filtering, unlike GPS heads.
        heads += head
    }
    override fun onGPSWatchSportModeHeadChange(data: SportModelGPSWatchOriginHeadData) {
        adapter.log("运动记录 GPS 头部：$data")
        // 跳过无时长、无日期或日期为 1970 起点的无效头部
        val date = data.date.orEmpty()
        // A GPS head is kept only if it has a positive duration and a non-blank date that does not
        // start with 1970. A null date becomes empty and is dropped, as is a sportTime of 0.
        if (data.sportTime > 0 && date.isNotBlank() && !date.startsWith("1970")) {
            gpsHeads += data
        }
    }
    override fun onItemChangeListListener(items: List<SportModelOriginItemData>) {
        adapter.log("运动记录明细 ${items.size} 条：${items.firstOrNull()}")
        // 按记录键保留设备原始明细。
        items.forEach { item ->
            itemsByRecord.getOrPut(
                EvmeroAdapter.sportRecordKey(item.date, item.startTime),
            ) { mutableListOf() }.add(item)
        }
    }
    override fun onReadOriginComplete() {
        adapter.log("运动记录读取完成：head=${heads.size} itemGroup=${itemsByRecord.size}")
        // This is the only call to sportRecordFinish in this listener, and it always passes
        // success = true; the listener has no failure path of its own.
        EvmeroAdapter.sportRecordFinish(
            finished = finished,
            owner = owner,
            heads = heads,
            gpsHeads = gpsHeads,
            mac = mac,
            done = done,
            itemsByRecord = itemsByRecord,
            success = true,
        )
    }

}
