package com.vellenex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

/**
 * A31SleepCompareSection 的 Compose lambda 单例。
 *
 * 包级 `internal val` 声明，编译为静态字段，仅初始化一次。
 */

internal val unitMinuteText: @Composable () -> Unit =
    { Text("单位：分钟", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f)) }
