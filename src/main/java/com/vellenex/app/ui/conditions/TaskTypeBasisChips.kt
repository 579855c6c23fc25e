package com.vellenex.app.ui.conditions

import androidx.compose.runtime.Composable
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone

/** 任务类型：决定卡片上的依据 chip。 */
enum class TaskType(val label: String) {
    Health("健康管理"),
}

/** 任务类型的依据 chip（放在证据等级与合规标签之前）。 */
@Composable
fun TaskTypeBasisChips(type: TaskType) {
    FsChip(type.label, FsTone.Neutral)
}
