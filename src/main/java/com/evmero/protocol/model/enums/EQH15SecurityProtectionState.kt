/*
 * Translates security-protection location states in both directions: from command bytes to
 * entries, and between entries and EGNSSState.
 */
package com.evmero.protocol.model.enums

enum class EQH15SecurityProtectionState(val code: Byte, val des: String) {
    NONE(0x00, "无指令"),
    EFFECTIVE_LOCATION(0x01, "有效定位"),
    INVALID_LOCATION(0x02, "无效定位"),
    POOR_SIGNAL(0x03, "信号差"),
    NO_PERMISSION(0x04, "无权限"),
    UNKNOWN(-1, "未知");

    /**
     * NONE and UNKNOWN both become EGNSSState.UNKNOWN, so a round trip through fromEGNSSState
     * turns NONE into UNKNOWN.
     */
    fun toEGNSSState(): EGNSSState {
        return when (this) {
            EFFECTIVE_LOCATION -> EGNSSState.VALID_POSITION
            INVALID_LOCATION -> EGNSSState.INVALID_POSITION
            POOR_SIGNAL -> EGNSSState.POOR_SIGNAL
            NO_PERMISSION -> EGNSSState.NO_PERMISSION
            else -> EGNSSState.UNKNOWN
        }
    }

    companion object {
        /**
         * Any EGNSSState besides the four listed gives UNKNOWN, never NONE.
         */
        fun fromEGNSSState(state: EGNSSState): EQH15SecurityProtectionState {
            return when (state) {
                EGNSSState.VALID_POSITION -> EFFECTIVE_LOCATION
                EGNSSState.INVALID_POSITION -> INVALID_LOCATION
                EGNSSState.POOR_SIGNAL -> POOR_SIGNAL
                EGNSSState.NO_PERMISSION -> NO_PERMISSION
                else -> UNKNOWN
            }
        }

        /**
         * Checks bytes in declaration order; a 0xFF byte equals UNKNOWN's code of -1 and, like
         * every other unlisted byte, returns UNKNOWN.
         */
        fun getStateWithCMD(cmd: Byte): EQH15SecurityProtectionState {
            if (cmd == NONE.code) return NONE
            if (cmd == EFFECTIVE_LOCATION.code) return EFFECTIVE_LOCATION
            if (cmd == INVALID_LOCATION.code) return INVALID_LOCATION
            if (cmd == POOR_SIGNAL.code) return POOR_SIGNAL
            if (cmd == NO_PERMISSION.code) return NO_PERMISSION
            return UNKNOWN
        }
    }
}
