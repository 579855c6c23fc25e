/*
 * Maps a sport-status byte to an entry, defaulting to UNKNOWN.
 */
package com.evmero.protocol.model.enums

enum class ESportStatus(val tag: Byte, val des: String) {
    UNKNOWN(0x00, "未知"),
    WALK(0x01, "走路"),
    RUNNING(0x02, "跑步"),
    REST(0x03, "静息");

    companion object {
        fun getStatusByTag(tag: Byte): ESportStatus {
            // Any byte above 0x03 or negative matches nothing and returns UNKNOWN, the same entry
            // as 0x00.
            return entries.findLast { it.tag == tag } ?: UNKNOWN
        }
    }
}
