/*
 * Defines the reusable composable lambdas for the self-report section: a gold "no data yet" status
 * chip, submit and cancel button labels, and an example hint suggesting "no prior related
 * diagnosis; not currently on long-term medication".
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

/**
 * A31SelfReportSection 的 Compose lambda 单例。
 *
 * 包级 `internal val` 声明，编译为静态字段，仅初始化一次。
 */

internal val noDataChipContent: @Composable () -> Unit =
    { FsStatusChip(label = "暂无数据", tone = FsTone.Gold) }

/**
 * The RowScope receiver matches the content slot type of Material3 buttons, so this lambda can be
 * passed straight in as a button label.
 */
internal val submitSupplementButtonText: @Composable RowScope.() -> Unit =
    { Text("提交自报补充") }

internal val cancelButtonText: @Composable RowScope.() -> Unit =
    { Text("取消") }

internal val exampleHint: @Composable () -> Unit =
    { Text("例如：既往无相关诊断；目前未服用长期药物") }
