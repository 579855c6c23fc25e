package com.vellenex.app.ui.health

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Bedtime
import androidx.compose.material.icons.outlined.Memory
import androidx.compose.ui.graphics.vector.ImageVector

/** 指标档案卡片右上角的小图标（Material 图标集）。 */
internal object IC {
    /** 月亮：睡眠 / 基础观察。 */
    val Moon: ImageVector get() = Icons.Outlined.Bedtime

    /** 芯片：设备附加项目。 */
    val Chip: ImageVector get() = Icons.Outlined.Memory
}
