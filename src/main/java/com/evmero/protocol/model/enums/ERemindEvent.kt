/*
 * Maps a reminder-event tag to an entry.
 */
package com.evmero.protocol.model.enums

/**
 * 提醒事件
 */

enum class ERemindEvent(
    val tag: Byte, val des: String
) {
    ALL(0x00, "全部事件"),
    FALL(0x01, "跌倒提醒事件"),
    SEDENTARY(0x02, "久坐提醒事件");

    companion object {
        fun getERemindEvent(tag: Int): ERemindEvent {
            // The Int is cut to a Byte first, so 257 matches FALL through 0x01; an unknown tag
            // defaults to FALL, not ALL.
            return entries.findLast { it.tag == tag.toByte() } ?: FALL
        }
    }
}
