/*
 * Holds four prebuilt Composable lambdas for the sleep archive page, each kept as a JvmField
 * singleton so callers reuse one instance as card or row content. Two are ColumnScope bodies that
 * stack labelled rows and end with a note line. The other two draw chips; one reads
 * SleepFoundationRegistry whenever it composes.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.ui.prescriptions.foundationStatusTone

/**
 * 睡眠档案页复用的 Composable 片段。
 */
internal object ComposableSingletonsSleepArchiveScreen {
    /**
     * The ColumnScope receiver means this must be invoked inside a column-like scope. It closes
     * with a note that stages from different algorithms cannot be compared.
     */
    @JvmField
    val stageCardLambda: @Composable (ColumnScope.() -> Unit) = {
        StageRow("清醒", "入睡前/夜间觉醒；过多提示睡眠连续性差")
        StageRow("REM", "快速眼动期；与记忆巩固、情绪调节相关")
        StageRow("浅睡", "N1/N2；占夜间比例最高")
        StageRow("深睡", "N3 慢波睡眠；与体力恢复相关")
        HealthInfoLine("分期为厂商算法推算，不同设备/算法不可直接比较。")
    }

    /**
     * Unlike the stage card, this one ends with HealthWarnLine rather than HealthInfoLine, because
     * its final line is a non-diagnosis warning.
     */
    @JvmField
    val healthInfoCardLambda: @Composable (ColumnScope.() -> Unit) = {
        HealthInfoRow("数据来源", "设备厂商算法推算")
        HealthInfoRow("测量方式", "整夜佩戴，设备端多日存储、同步读取（无实时分期）")
        HealthInfoRow("可用历史", "设备端 3–6 天 · 云端 30 天")
        HealthInfoRow("更换设备", "换设备或换算法后，与既有趋势不直接比较")
        HealthWarnLine("睡眠分期与评分不构成诊断；疑似睡眠呼吸暂停请走专业睡眠监测。")
    }

    // 睡眠理论基础当前状态的 chip。
    @JvmField
    val foundationStatusLambda: @Composable () -> Unit = {
        FsStatusChip(text = SleepFoundationRegistry.statusLabel, tone = foundationStatusTone(SleepFoundationRegistry.status))
    }

    // 选中的「基础观察」chip 与「设备汇总」状态 chip 并排。
    @JvmField
    val sleepArchiveChipRowLambda: @Composable () -> Unit = {
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Selection is fixed at true here, so the chip always shows as chosen.
            FsChip(label = "基础观察", tone = FsTone.Jade, selected = true)
            // This call passes label, while foundationStatusLambda passes text to the same chip
            // type.
            FsStatusChip(label = "设备汇总", tone = FsTone.Gold)
        }
    }
}
