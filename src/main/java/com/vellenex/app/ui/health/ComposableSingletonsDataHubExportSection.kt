/*
 * Supplies fixed copy about the device-record path and what an export contains, as a composable
 * body that must run inside a ColumnScope.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsTheme

/**
 * 导出契约 & 同步边界 —— 静态说明文案。
 */
internal object `ComposableSingletons$DataHubExportSectionKt` {
    /**
     * The first line sets a 16sp line height and 0.65 ink alpha, while the second uses plain
     * captionXs at 0.45, so it reads as secondary.
     */
    internal val `lambda$1659388212`: @Composable ColumnScope.() -> Unit = {
        val style = FsTheme.type.captionXs.copy(lineHeight = 16.sp)
        Text(text = "设备记录 → 本机加密本机暂存 → 健康档案；同步失败不影响其他指标，历史缺失保持空白。",
            color = FsTheme.colors.inkA(0.65f),
            style = style)
        val captionXs = FsTheme.type.captionXs
        Text(text = "导出仅含指标汇总与记录数据，不含身份信息与原始波形。",
            color = FsTheme.colors.inkA(0.45f),
            style = captionXs)
    }
}
