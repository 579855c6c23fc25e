/*
 * Renders a card that shows the starting-dose path for a given baseline state and lists up to five
 * non-medical prescription items with their starting wording. The baselineState string picks the
 * chip label and the explanatory note. The ready flag separately picks the chip tone, the note
 * colour, and whether items show progression text or a lowest-dose/defer line. dataDays and
 * passRate appear only in the "quality_low" note. A fixed gold-tinted notice closes the card.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry

/**
 * 基线决定起始剂量：按基线状态决定起始剂量路径——
 * 基线不足时只给最低起始剂量或延后、不输出基于数据不足的激进处方。
 */
@Composable
internal fun A31DoseSection(
    baselineState: String,
    ready: Boolean,
    dataDays: Int,
    passRate: Double,
    rx: SteadyPrescriptionRegistry.SteadyPrescription,
) {
    // Any unrecognised state falls to the generic "insufficient" label. The tone comes from ready
    // alone, not from baselineState.
    FsSectionCard(
        "基线决定起始剂量",
        trailing = {
            FsStatusChip(
                when (baselineState) {
                    "ready" -> "基线可用"
                    "first_only" -> "首个值 · 不构成基线"
                    "quality_low" -> "数据质量不足"
                    else -> "基线不足"
                },
                if (ready) FsTone.Jade else FsTone.Gold,
            )
        },
    ) {
        // passRate is read as a fraction and truncated by toInt, so 0.856 shows as 85%. dataDays
        // is always shown over a fixed 7 days.
        val note =
            when (baselineState) {
                "ready" -> "基线资料完整度达标：按批准模板的最低起始剂量启动，2 周后按反馈滴定。"
                "first_only" -> "目前只有首个有效值：不能当基线；按最低起始剂量观察，至少 3 晚/3 次后再比较。"
                "quality_low" -> "记录天数或可信度不足（有数据 $dataDays/7 天 · 合格 ${(passRate * 100).toInt()}%）：只做观察记录，不输出稳态结论。"
                else -> "当前基线不足：只给最低起始剂量或延后，不生成激进处方。"
            }
        Text(note, color = if (ready) FsTheme.colors.brand else FsTheme.colors.goldDeep, style = FsTheme.type.bodySm)

        // Items flagged medical are dropped, and the first five of the rest are kept in allItems
        // order. An empty result renders no rows.
        rx.allItems().filter { !it.medical }.take(5).forEach { drug ->
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(drug.title, color = FsTheme.colors.ink, style = FsTheme.type.caption, fontWeight = FontWeight.Medium)
                // ifBlank treats empty or whitespace-only progression as missing. For example, a
                // progression of " " yields "起始：" followed by the dose summary.
                val start =
                    if (ready) {
                        // 资料完整度达标：提示反馈滴定起点（优先取进阶节奏的起点文案）
                        "起始：" + drug.progression.ifBlank { drug.dose.summary() }
                    } else {
                        // 基线不足：只开最低起始剂量 / 延后，不给任何进阶建议
                        "起始：最低剂量 / 延后；${drug.dose.summary()}"
                    }
                Text(start, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
            }
        }

        // The background and border both use the theme's card corner shape, so the border follows
        // the clipped outline.
        Box(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .background(FsTheme.colors.goldSoft.copy(alpha = 0.7f))
                .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.3f), RoundedCornerShape(FsTheme.shape.card))
                .padding(FsTheme.space.md),
        ) {
            Text(
                "基线不足只限制依赖它的效果判断；不把首个正常值当基线，不因单次测量加量。起始剂量以专业审核后的方案为准。",
                color = FsTheme.colors.goldDeep,
                style = FsTheme.type.captionXs,
            )
        }
    }
}
