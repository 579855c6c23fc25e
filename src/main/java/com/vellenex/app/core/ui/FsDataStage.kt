/*
 * Five data-flow stages, each pairing a display label with a hint listing its sub-steps.
 */
package com.vellenex.app.core.ui

/**
 * 数据流向的各阶段，每个阶段带标签 [label] 与提示 [hint]。
 */
enum class FsDataStage(val label: String, val hint: String) {
    /**
     * Declaration order fixes each stage's ordinal and values() order, so reordering entries
     * changes both.
     */
    Device("设备", "绑定 / 能力 / 校准"),
    Measure("测量", "实时测量 / 微体检 / 同步"),
    Observe("观察", "指标趋势 / 方法断点"),
    Understand("解读", "三层解读 / 证据"),
    Act("行动", "今日任务 / 复盘"),
}
