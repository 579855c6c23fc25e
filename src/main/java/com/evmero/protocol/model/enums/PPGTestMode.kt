/*
 * Maps a PPG collection-mode value to an entry.
 */
package com.evmero.protocol.model.enums

/**
 * ppg测量模式
 */
enum class PPGTestMode(val value:Byte, val des: String) {
    MODE1(0x01, "每15分钟采集10秒时长，绿光+加速度原始数据"),
    MODE2(0x02, "每5分钟采集1分钟时长，绿光+加速度原始数据"),
    MODE3(0x03, "数据采集实时上报，保存最后一次测量最近5分钟原始数据");

    companion object{
        fun toTestMode(value: Int):PPGTestMode{
            // Only 1, 2 or 3 are accepted; any other Int, including 0, makes !! throw.
            return entries.findLast { it.value.toInt() == value }!!
        }
    }
}
