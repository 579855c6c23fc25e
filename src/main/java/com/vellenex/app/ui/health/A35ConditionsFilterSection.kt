/*
 * Renders the condition-list filter controls: a search field, a horizontally scrolling category
 * chip row, a wrapping row of tier and status chips, a result counter and a triage entry card. All
 * filter state is hoisted. Current values come in as parameters, and each tap goes back out
 * through a callback, so only the category row's scroll position is held here. A chip shows as
 * chosen by switching its tone to Jade when its value equals the current one, while every chip
 * passes selected = true. "全部" is the no-filter value for category, tier and status.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsField
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.tcm.TcmCatalog

/**
 * 疾病搜索 + 分类 chip + 分级/状态 chip + 分诊入口。
 */
@Composable
fun A35ConditionsFilterSection(
    query: String,
    onQueryChange: (String) -> Unit,
    category: String,
    onCategoryChange: (String) -> Unit,
    tier: String,
    statusFilter: String,
    onTierChange: (String) -> Unit,
    onStatusChange: (String) -> Unit,
    count: Int,
    publishedCount: Int,
    onOpenTriage: () -> Unit,
) {

    // Search field
    FsField(
        value = query,
        onChange = onQueryChange,
        placeholder = "搜索病种 / 别名 / 症状",
    )

    // Category row — horizontal scroll with short labels from shortCategory()
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        (listOf("全部" to "全部") + TcmCatalog.categories.map { it to shortCategory(it) }).forEach { (full, label) ->
            FsChip(
                label = label,
                tone = if (category == full) FsTone.Jade else FsTone.Neutral,
                onClick = { onCategoryChange(full) },
                selected = true,
            )
        }
    }

    // Tier + status chips in one FlowRow
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Jade only when both tier and status are "全部". For example, tier "B" with status "全部"
        // leaves this chip Neutral. A tap resets both, tier first and then status.
        FsChip(
            label = "全部",
            tone = if (tier == "全部" && statusFilter == "全部") FsTone.Jade else FsTone.Neutral,
            onClick = { onTierChange("全部"); onStatusChange("全部") },
            selected = true,
        )
        // Tapping the active tier sends the same value again, so it does not toggle off. Only the
        // "全部" chip clears a tier, and choosing a tier leaves the status filter unchanged.
        listOf("A", "B", "C").forEach { t ->
            FsChip(
                label = "$t 级",
                tone = if (tier == t) FsTone.Jade else FsTone.Neutral,
                onClick = { onTierChange(t) },
                selected = true,
            )
        }
        // statusFilter is compared against the keys "published" and "in_review", not the displayed
        // labels.
        listOf("published" to "已发布", "in_review" to "筹备中").forEach { (s, label) ->
            FsChip(
                label = label,
                tone = if (statusFilter == s) FsTone.Jade else FsTone.Neutral,
                onClick = { onStatusChange(s) },
                selected = true,
            )
        }
    }

    // Counter + triage entry
    Column {
        // Both counts are shown exactly as passed in and are not computed here.
        Text(
            text = "筛选结果 $count 个 · 已发布 $publishedCount",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
        Spacer(Modifier.height(8.dp))
        // The card's action is the only route to onOpenTriage.
        FsSectionCard(onAction = onOpenTriage) { }
    }
}

/** Chip label for a catalog category; unknown categories fall back to 老年康复. */
private fun shortCategory(category: String): String = when (category) {
    "神经精神睡眠" -> "神经精神睡眠"
    "骨关节运动" -> "骨关节运动"
    "消化肝胆" -> "消化肝胆"
    "泌尿男科" -> "泌尿男科"
    "妇科生殖" -> "妇科生殖"
    "心脑血管" -> "心脑血管"
    "呼吸耳鼻喉" -> "呼吸耳鼻喉"
    "皮肤" -> "皮肤"
    "免疫血液" -> "免疫血液"
    "眼耳口" -> "眼耳口"
    "代谢内分泌" -> "代谢内分泌"
    else -> "老年康复"
}
