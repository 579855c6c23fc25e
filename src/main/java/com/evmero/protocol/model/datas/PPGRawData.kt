/*
 * Holds one group of PPG raw data as a list of per-second frames with a timestamp, count and crc,
 * and renders the group as a readable string.
 */
package com.evmero.protocol.model.datas

import com.evmero.protocol.model.enums.PPGTestMode

class PPGRawData(val index: Int, val ppgTestMode: PPGTestMode) {
    // 数据总个数
    var count: Int = 0
    var timestamp: Long = 0

    // PPG每帧1秒数据
    val ppgSecondDataList: MutableList<PPGSecondData> = mutableListOf()

    // crc
    var crc: Int = 0

    override fun toString(): String {
        // MODE3 output leaves out the group index and crc, while every other mode includes both;
        // all modes format the timestamp through TimeData.
        return when (ppgTestMode) {
            PPGTestMode.MODE3 -> {
                "${
                    TimeData(this.timestamp).toFullDateTimeString()
                } -> 共${ppgSecondDataList.size}秒数据, ppg每秒数据=${
                    ppgSecondDataList
                }"
            }

            else -> {
                "第${index}组, ${
                    TimeData(this.timestamp).toFullDateTimeString()
                } -> crc=${crc}, 共${ppgSecondDataList.size}秒数据, ppg每秒数据=${
                    ppgSecondDataList
                }"
            }
        }

    }
}
