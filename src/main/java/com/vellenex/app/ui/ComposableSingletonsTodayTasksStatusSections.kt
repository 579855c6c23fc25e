/*
 * Shows one fixed caption line explaining which tasks become read-only.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

/**
 * 关联假设数据过期时的说明：受影响任务只读。
 */
@Composable
internal fun ColumnScope.AssumptionWarningNotice() {
    Text(
        "有的关联假设（两个指标是否真的互相影响）数据已过期：受影响任务只读，待补数据或专业确认后再执行。",
        style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f),
    )
}
