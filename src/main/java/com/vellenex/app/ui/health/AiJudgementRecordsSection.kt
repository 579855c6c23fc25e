/*
 * Renders the assessment-records part of the AI judgement screen into the caller's column: an info
 * notice, one section card per assessment kind in a fixed order, a closing notice, and a button to
 * the evaluation. Each card filters the given records by kind, takes its title, chip tone and row
 * icon from assessmentKindMeta, and lists its matches through RecordListRow. The only action
 * leaving this code is the onOpenEvaluation callback.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.AssessmentKind
import com.vellenex.app.data.mock.AssessmentRecord

/** 智能判断 → 评估记录（分开保存，性质不同不混排）。 */
@Composable
fun ColumnScope.AiJudgementRecordsSection(
    records: List<AssessmentRecord>,
    onOpenEvaluation: () -> Unit,
) {
    FsNoticeBar(
        "四种结果分开保存（性质不同，不混排）：关注目标 / 自报既往诊断 / 筛查·观察提示 / 专业确认诊断。疾病记录不因画像或观察变化被自动确认或排除。",
        FsTone.Info,
    )

    // This list, not the enum or the records, sets the card order, and every kind gets a card even
    // when it has no records.
    listOf(
        AssessmentKind.FocusGoal,
        AssessmentKind.SelfReportedDx,
        AssessmentKind.ScreeningHint,
        AssessmentKind.ProfessionalDx,
    ).forEach { kind ->
        val (label, tone, icon) = kind.assessmentKindMeta()
        // Filtering keeps the input order; for example, five records with two ScreeningHint
        // entries give that card a "2 条" chip and two rows.
        val group = records.filter { it.kind == kind }
        FsSectionCard(
            title = label,
            right = { FsStatusChip("${group.size} 条", tone) },
            content = {
                if (group.isEmpty()) {
                    // An empty group still shows its card, with a "0 条" chip and this caption.
                    Text(
                        "暂无记录；未录入不等于正常，也不等于已排除。",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.45f),
                    )
                } else {
                    group.forEach { r ->
                        RecordListRow(r, icon)
                    }
                }
            },
        )
    }

    AiToneNotice(
        "诊断分区：理论解释（AI 解读）与机构确认诊断分别显示；模型不合成未经验证的健康总分；未知不等于正常。",
        FsTone.Jade,
        icon = Icons.Default.Search,
    )

    FsButtonGhost("硬件数据七维评估", onOpenEvaluation, Modifier.fillMaxWidth())
}

/** 单条评估记录：详情、来源，以及签署信息（如有）。 */
@Composable
private fun RecordListRow(record: AssessmentRecord, icon: ImageVector) {
    FsListRow(
        title = record.title,
        sub = "${record.detail}\n来源：${record.source}" + if (record.signedBy != null) {
            val org = listOfNotNull(record.signedOrg, record.signedAt).joinToString("，")
            " · 签署：${record.signedBy}${if (org.isNotEmpty()) "（$org）" else ""}"
        } else "",
        icon = {
            Icon(
                icon,
                null,
                modifier = Modifier.size(16.dp),
                tint = FsTheme.colors.brand,
            )
        },
    )
}

/** 各类评估记录的标签、语气、图标。 */
private fun AssessmentKind.assessmentKindMeta(): Triple<String, FsTone, ImageVector> = when (this) {
    // This when has no else branch, so each new kind needs a branch here; SelfReportedDx and
    // FocusGoal share the Search icon.
    AssessmentKind.SelfReportedDx -> Triple("自报既往诊断（未确认）", FsTone.Neutral, Icons.Default.Search)
    AssessmentKind.ProfessionalDx -> Triple("专业确认诊断", FsTone.Jade, Icons.Default.Favorite)
    AssessmentKind.ScreeningHint -> Triple("筛查·观察提示（非确诊）", FsTone.Gold, Icons.Default.Warning)
    AssessmentKind.FocusGoal -> Triple("关注目标", FsTone.Info, Icons.Default.Search)
}
