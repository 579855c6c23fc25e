/*
 * Six ordered mainline stages, each carrying a Chinese display label.
 */
package com.vellenex.app.core.ui

/** 六阶段主线：识别→采集→理解→干预→履约→复盘。 */
enum class FsMainlineStage(val label: String) {
    Identify("识别"), Collect("采集"), Understand("理解"),
    Intervene("干预"), Fulfill("履约"), Review("复盘")
}
