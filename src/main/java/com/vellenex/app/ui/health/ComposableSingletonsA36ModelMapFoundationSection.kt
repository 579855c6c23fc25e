/*
 * Renders the sleep-foundation block of a model map through three reusable composable lambdas: an
 * explanatory caption, a chip showing the registry's overall status, and a list of dependency
 * rows, one per pathway. The list lambda extends ColumnScope, so it must be invoked inside a
 * Column that supplies that receiver. Each row looks up its dependency in SleepFoundationRegistry
 * by pathway and shows a neutral placeholder when none is configured. All content comes from
 * registry data and theme values; the lambdas keep no state of their own.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.ui.prescriptions.foundationDependencyTone
import com.vellenex.app.ui.prescriptions.foundationStatusTone

// Shared composable lambdas of the foundation section in the model map.
internal object `ComposableSingletons$A36ModelMapFoundationSectionKt` {
    /**
     * Caption explaining that foundation nodes are shared prerequisites outside the layer and
     * category counts, and that dependency edges express prescription start order, not disease
     * causation.
     */
    internal val `lambda$-1907199030`: @Composable () -> Unit = { ->
        Text(
            text = "共同前置节点，不是新的理论层，不参与三层 / 四类资料计数。基础节点是四条共同前置：依赖边只表示处方启动顺序与安全边界，不表示睡眠是疾病病因；关联均待验证。",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
        )
    }

    /**
     * The chip's text and tone come from two separate registry values, statusLabel and status
     * mapped through foundationStatusTone, so the registry must keep them consistent.
     */
    internal val `lambda$986810834`: @Composable () -> Unit = { ->
        FsStatusChip(
            label = SleepFoundationRegistry.statusLabel,
            tone = foundationStatusTone(SleepFoundationRegistry.status),
        )
    }

    /**
     * Draws one block per entry of FOUNDATION_EDGE_PATHWAYS, in list order, followed by two
     * closing footnotes; with an empty list only the footnotes appear.
     */
    internal val `lambda$-170079616`: @Composable ColumnScope.() -> Unit = {
        FOUNDATION_EDGE_PATHWAYS.forEachIndexed { itemIndex, pathway ->
            val dependency = SleepFoundationRegistry.foundationByPathway(pathway)
            // The pathway string serves as both the lookup key and the displayed label, and the
            // lookup above may return null, which decides both the chip and the detail lines
            // below.
            val conditionName = condNameOf(pathway)
            // Dividers go only between blocks: for three pathways, indexes 1 and 2 each draw one,
            // giving two dividers and none above the first block.
            if (itemIndex > 0) {
                HorizontalDivider(thickness = 1.dp, color = FsTheme.colors.hairline)
            }
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                modifier = Modifier.fillMaxWidth(),
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    FsChip(text = "基础节点", tone = FsTone.Jade, selected = true)
                    Text(
                        text = "→",
                        color = FsTheme.colors.inkA(0.45f),
                        style = FsTheme.type.captionXs,
                    )
                    Text(
                        pathway,
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs,
                    )
                    // The weighted spacer takes up the leftover row width, pushing the status chip
                    // to the trailing edge.
                    Spacer(Modifier.weight(1f))
                    // A missing dependency shows a neutral "not established" chip rather than an
                    // invented level.
                    if (dependency == null) {
                        FsStatusChip(label = "未建立", tone = FsTone.Neutral)
                    } else {
                        FsStatusChip(
                            label = dependency.level.label,
                            tone = foundationDependencyTone(dependency.level),
                        )
                    }
                }
                Text(
                    conditionName,
                    color = FsTheme.colors.ink,
                    style = FsTheme.type.caption.copy(fontWeight = FontWeight.Medium),
                )
                // Repeats the chip's null check, so an unconfigured pathway gets one explanatory
                // line in place of the rationale and gate note.
                if (dependency == null) {
                    Text(
                        text = "该路径未配置基础依赖对应；不编造依赖等级与启动条件。",
                        color = FsTheme.colors.inkA(0.45f),
                        style = FsTheme.type.captionXs,
                    )
                } else {
                    Text(
                        text = dependency.rationale,
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs,
                    )
                    // The gate note gets a start-condition prefix and is drawn in the deeper gold
                    // colour to set it apart from the rationale.
                    Text(
                        text = "启动条件：${dependency.gateNote}",
                        color = FsTheme.colors.goldDeep,
                        style = FsTheme.type.captionXs,
                    )
                }
            }
        }
        Text(
            text = "依赖等级只决定处方启动顺序与上调条件，不表示睡眠是疾病病因；未配置的对应显示「未建立」，不补造结论。",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
        )
        Text(
            text = "只读本机样本 · 不替代诊断",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}
