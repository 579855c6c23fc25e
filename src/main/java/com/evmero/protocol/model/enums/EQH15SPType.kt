/*
 * Types a location command code as a request for the real-time position or as a pushed position.
 */
package com.evmero.protocol.model.enums

/**
 * push the location info------------------------------------------------------------------------
 */
enum class EQH15SPType(val code: Int, val des: String) {
    REQ(0x01, "请求获取实时位置"),
    PUSH(0x02, "推送实时位置数据"),
    UNKNOWN(-1, "未知");

    companion object {
        /**
         * Any code other than 0x01 or 0x02 yields UNKNOWN; its -1 code only marks that fallback.
         */
        fun getTypeWithCMD(cmd: Int): EQH15SPType {
            if (cmd == REQ.code) return REQ
            if (cmd == PUSH.code) return PUSH
            return UNKNOWN
        }
    }
}
