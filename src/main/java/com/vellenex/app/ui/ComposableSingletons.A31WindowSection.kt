package com.vellenex.app.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme

/**
 * A31WindowSection 的 Compose lambda 单例。
 *
 * 包级 `internal val` 声明，编译为静态字段，仅初始化一次。
 */

internal val dateRangeIcon: @Composable () -> Unit =
    { Icon(Icons.Default.DateRange, null, Modifier.size(16.dp), FsTheme.colors.inkA(0.45f)) }
