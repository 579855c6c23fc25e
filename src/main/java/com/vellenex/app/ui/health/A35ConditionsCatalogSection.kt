/*
 * Renders the condition catalog of a health screen in one of two mutually exclusive modes. When
 * urgent is true, it shows only an emergency card that quotes the query. Otherwise it shows the
 * pinned legacy conditions, the current page of the filtered catalog with a show-more button, and
 * then the sleep-foundation status and dependency views. The caller owns paging: it passes
 * filtered, visibleDiseases and shownCount together, and onShowMore asks it to raise shownCount.
 * Each card gets a foundation dependency looked up from SleepFoundationRegistry by the disease's
 * legacy pathway id, and a click hands the disease id to onOpenCondition.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.tcm.TcmDisease
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.ui.prescriptions.FsFoundationDependencyMatrix
import com.vellenex.app.ui.prescriptions.FsFoundationStatusCard
import com.vellenex.app.ui.prescriptions.foundationEscalation

@Composable
internal fun A35ConditionsCatalogSection(
    urgent: Boolean,
    query: String,
    legacy: List<TcmDisease>,
    filtered: List<TcmDisease>,
    visibleDiseases: List<TcmDisease>,
    shownCount: Int,
    onOpenCondition: (String) -> Unit,
    onShowMore: () -> Unit,
) {
    // In the urgent branch no catalog list, card or foundation view is composed, so legacy,
    // filtered, visibleDiseases and shownCount have no effect.
    if (urgent) {
        FsSectionCard(title = "立即就医 / 急诊") {
            Text(
                "识别到就医提醒「$query」。请立即拨打 120 或前往最近医院急诊，不要等待平台分诊或病种匹配结果。",
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                color = FsTheme.colors.risk,
            )
            Text(
                "本页不展示任何病种方案、调理方、购买或预约入口；分诊只用于就医方向参考，不构成诊断。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f),
            )
        }
    } else {
        FsGroupLabel(title = "四条核心病种", sub = "置顶")
        legacy.forEach { disease ->
            val dependency = disease.legacyPathwayId?.let { SleepFoundationRegistry.foundationByPathway(it) }
            // Escalation comes from the registry-wide status, not from the disease, so every card
            // receives the same value.
            val escalation = foundationEscalation(SleepFoundationRegistry.status)
            A35DiseaseCardSection(
                disease,
                { onOpenCondition(disease.id) },
                dependency,
                escalation,
            )
        }

        FsGroupLabel(title = "100 病种目录", sub = "慢病目录 · 搜索 / 分类 / 层级")
        // The empty state is chosen from filtered rather than visibleDiseases, so a search with no
        // matches shows this card instead of an empty list.
        if (filtered.isEmpty()) {
            FsSectionCard(title = "没有匹配的病种") {
                Text(
                    "尝试其他关键词，或返回完整目录。",
                    style = FsTheme.type.caption,
                    color = FsTheme.colors.inkA(0.6f),
                )
            }
        } else {
            visibleDiseases.forEach { disease ->
                val dependency = disease.legacyPathwayId?.let { SleepFoundationRegistry.foundationByPathway(it) }
                val escalation = foundationEscalation(SleepFoundationRegistry.status)
                A35DiseaseCardSection(
                    disease,
                    { onOpenCondition(disease.id) },
                    dependency,
                    escalation,
                )
            }
            // The remaining count is filtered.size minus shownCount. For example, 30 matches with
            // shownCount 20 gives a button reading 10 more. The button disappears once shownCount
            // reaches or exceeds filtered.size.
            if (filtered.size > shownCount) {
                FsButtonGhost(
                    "显示更多病种（还有 ${filtered.size - shownCount} 个）",
                    onClick = onShowMore,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }

        Text(
            "睡眠基础与慢病依赖",
            style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.SemiBold),
            color = FsTheme.colors.ink,
        )
        Text(
            "基础是所有慢病路径的共同前置，不影响你查看解析；需要时展开查看 gate 与依赖等级。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
        // The foundation status and matrix are composed in every non-urgent case, even when the
        // search matched nothing.
        FsFoundationStatusCard(
            compact = true,
        )
        FsFoundationDependencyMatrix()
        Text(
            "解析模板为示例内容，须专业审核；未发布慢病只显示「筹备中」，不开放方案、购买或预约入口。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
        Text(
            "慢病目录只用于就医与自我管理导航 · 不替代诊疗",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.35f),
        )
    }
}
