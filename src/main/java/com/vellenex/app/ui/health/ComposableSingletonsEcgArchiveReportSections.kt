/*
 * Provides two ColumnScope lambdas of notice text for the ECG archive report, each built from
 * EcgArchiveNoticeLine calls.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.vellenex.app.core.design.FsTheme

internal object ComposableSingletonsEcgArchiveReportSections {
    /**
     * This is a single notice whose two string literals are joined with +, shown when no approval
     * rule is configured.
     */
    val reportNoticeLine: @Composable ColumnScope.() -> Unit = {
        EcgArchiveNoticeLine(
            "本次采集未配置批准规则，不输出「正常/异常」判定；" +
                "如需解读请通过专业流程（在线问诊），由医师判断。",
        )
    }

    /**
     * These are two notices stacked in the column, separated by the theme's small spacing.
     */
    val reportNoticeLines: @Composable ColumnScope.() -> Unit = {
        EcgArchiveNoticeLine("本页仅呈现设备实测数据的波形与数值特征，不提供任何诊断/分级结论。")
        Spacer(Modifier.height(FsTheme.space.sm))
        EcgArchiveNoticeLine("设备诊断结果需经批准规则对应后才可使用，当前不展示。")
    }
}
