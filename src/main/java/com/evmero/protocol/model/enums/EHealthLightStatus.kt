/*
 * Maps a health-light status byte to its entry, each carrying a display label.
 */
package com.evmero.protocol.model.enums

enum class EHealthLightStatus(val tag:Byte,val des:String) {
    OFF(0x00,"关闭"),
    SLOW_FLASH(0x01,"慢闪"),
    RAPID_FLASHING(0x02,"连续闪"),
    ALWAYS_ON(0x03,"常亮");

    companion object{
        fun getStatusWithCMD(tag: Byte): EHealthLightStatus? {
            // Searches from the end for a matching tag and returns null for any unknown byte
            // instead of a default.
            return EHealthLightStatus.entries.findLast { it.tag == tag }
        }
    }
}
