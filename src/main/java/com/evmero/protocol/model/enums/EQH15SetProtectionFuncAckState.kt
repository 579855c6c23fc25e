/*
 * Decodes the watch's acknowledgement byte after protection mode is set, giving success or a
 * failure reason.
 */
package com.evmero.protocol.model.enums

enum class EQH15SetProtectionFuncAckState(val code: Byte, val des: String) {
    SUCCESS(0x01, "成功"),
    LOW_BATTERY(0x02, "手表电量过低无法开启"),
    LOCATION_MALFUNCTION(0x03, "定位模块异常"),
    UNKNOWN(-1, "未知状态");

    companion object {
        /**
         * Only 0x01 to 0x03 are recognised; any other byte, including 0x00, returns UNKNOWN.
         */
        fun getStateWithCMD(cmd: Byte): EQH15SetProtectionFuncAckState {
            if (cmd == SUCCESS.code) return SUCCESS
            if (cmd == LOW_BATTERY.code) return LOW_BATTERY
            if (cmd == LOCATION_MALFUNCTION.code) return LOCATION_MALFUNCTION
            return UNKNOWN
        }
    }
}
