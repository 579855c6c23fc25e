/*
 * Decodes the device's readiness byte before a MET measurement.
 */
package com.evmero.protocol.model.enums

enum class MetDetectState(val code: Int, val des: String) {
    PROGRESS(0, "可用，App端仅在当前状态下走正常测量流程"),
    BUSY(1, "设备正在测量其它数据，App端显示设备正忙"),
    LOW_POWER(2, "低电"),
    WEAR_OFF(4, "佩戴检测未通过");

    companion object {

        fun code2State(b: Byte): MetDetectState {
            // Codes are 0, 1, 2 and 4; any other byte, such as 3, matches nothing and makes !!
            // throw.
            return entries.findLast { it.code == b.toInt() }!!
        }

    }

}
