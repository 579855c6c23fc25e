package com.vellenex.app.ui.service

import com.vellenex.app.core.ui.FsTone

/** 进程阶段 chip：阶段名与色调。 */
data class ProcessStage(val label: String, val tone: FsTone)

/** 进程阶段，按先后顺序以箭头相连展示。 */
val PROCESS_STAGES = listOf(
    ProcessStage("选目标", FsTone.Neutral),
    ProcessStage("建基线", FsTone.Info),
    ProcessStage("首版方案", FsTone.Jade),
    ProcessStage("按周复盘", FsTone.Jade),
    ProcessStage("稳住降负担", FsTone.Gold),
    ProcessStage("阶段总结", FsTone.Success),
)
