/*
 * Renders a read-only card that explains how the shared rhythm and recovery foundation bears on a
 * condition's dose-increase limits, phrased as observed association rather than cause. The caller
 * passes in a gate whose summary becomes the start-condition field and a list of key dimensions
 * shown in a header block. The item count and status label are read from SleepFoundationRegistry
 * at each composition. Every titled box goes through RtFoundationField, so the fields share one
 * shape, padding and tone-based colouring.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.fsToneColors
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.ui.prescriptions.FoundationLiveState

@Composable
fun ReverseTrackingFoundationSection(
    foundationGate: SleepFoundationRegistry.FoundationGate,
    foundationKeyDims: List<FoundationLiveState.Dimension>
) {
    FsSectionCard(title = "节律/恢复基础：前置与影响", { RtSectionExtra("观察关联 · 不写因果") }) {
        FsNoticeBar(
            "节律/恢复基础是多病种共用前置层，不是「先治失眠」。本节只说明基础状态对疾病加量边界的影响，不表示因果，不构成疗效或确诊结论。",
            tone = FsTone.Info
        )

        // The count is the size of SleepFoundationRegistry.sharedItemIds, so the text follows that
        // collection; four ids would read as four shared tasks.
        RtFoundationField(
            "基础执行情况",
            "共享基础任务 ${SleepFoundationRegistry.sharedItemIds.size} 项（安神/饮食/环境/监测）；多病种共享执行记录，不重复打卡；失眠路径只是目录中的一种。"
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(FsTheme.colors.cardAlt)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            Text(
                "基础状态变化 · ${SleepFoundationRegistry.statusLabel}",
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                color = FsTheme.colors.inkA(0.8f)
            )
            // One line per dimension, in list order; an empty list leaves only the status header
            // inside the tinted block.
            foundationKeyDims.forEach { dim ->
                Text(
                    "${dim.label}：${dim.value}",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f)
                )
            }
        }

        RtFoundationField(
            "对改善指标观察的影响",
            "睡眠时长不足、夜醒与作息波动可能同时影响血压、血糖等读数解释，须列为可能影响结果的其他因素；不得把指标变化全部原因于某个处方条目或商品。",
            tone = FsTone.Gold
        )

        // The gate's summary string is shown unchanged, so its wording and language are set
        // wherever the gate is built.
        RtFoundationField(
            "当前启动条件",
            foundationGate.summary,
            tone = FsTone.Jade
        )

        Text(
            "只读本机样本 · 不替代诊断",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f)
        )
    }
}

@Composable
private fun RtFoundationField(label: String, value: String, tone: FsTone = FsTone.Neutral) {
    // The pair from fsToneColors is split by position: the first colour tints the border at 20%
    // alpha and the label, and the second fills the background.
    val (c, t) = fsToneColors(tone)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(t)
            .border(1.dp, c.copy(alpha = 0.2f), RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        // A Neutral tone keeps the label at 0.8 ink alpha, the same as the status header above,
        // instead of the first tone colour.
        Text(
            label,
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
            color = if (tone == FsTone.Neutral) FsTheme.colors.inkA(0.8f) else c
        )
        // The 18sp line height spaces the long value text, which often wraps over several lines.
        Text(
            value,
            style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
            color = FsTheme.colors.inkA(0.65f)
        )
    }
}
