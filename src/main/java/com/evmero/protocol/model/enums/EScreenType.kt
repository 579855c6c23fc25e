/*
 * Maps a device screen-type code to an entry, defaulting to UNKNOWN.
 */
package com.evmero.protocol.model.enums

/**
 * 设备屏幕
 */
enum class EScreenType(val type: Int, val typeName: String) {
    //0:未知  1:无屏手环  2：戒指  3：方屏 4:圆屏
    UNKNOWN(0x00, "未知"),
    SCREENLESS_WRISTBAND(0x01, "无屏手环"),
    RING(0x02, "戒指"),
    SQUARE_SCREEN(0x03, "方屏"),
    ROUND_SCREEN(0x04, "圆屏");

    companion object {
        fun getEScreenType(type: Int): EScreenType {
            // Codes 0 to 4 match directly; any other Int, such as 5 or -1, returns UNKNOWN.
            return entries.findLast { it.type == type } ?: UNKNOWN
        }
    }
}
