/*
 * Builds the chronic-condition catalog screen. The search query, three filters, a paging count and
 * the triage sheet's progress are kept as Compose state, and the filtered list is recomputed from
 * TcmCatalog on every recomposition. Slices of that list go to the hero header, focus, filter,
 * catalog and triage sections. All navigation leaves through onOpen, using route strings built by
 * R. The query, filters and visible count survive configuration changes through rememberSaveable,
 * while the triage state uses plain remember and starts over when the composition is recreated.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsNavChrome
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.data.tcm.DiseaseFocusStore
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.data.tcm.TcmDisease

// 搜索词包含以下急症词时，目录区提示尽快就医
private val RED_FLAG_WORDS = listOf(
    "胸痛", "咯血", "卒中", "自杀", "自伤", "窒息", "剧烈腹痛",
    "妊娠出血", "大出血", "晕厥", "意识改变"
)

// 搜索用文本：原名、去掉全角括号注释的名称、按 / 拆分的别名、分类、摘要、红旗症状与最小证据集
private fun searchTextOf(d: TcmDisease): String {
    // The non-greedy pattern removes each full-width parenthesized note separately, so "A（x）B（y）"
    // becomes "AB" rather than losing everything between the first opening and the last closing
    // bracket.
    val s = d.name.replace(Regex("（.*?）"), "").trim()
    // The split tolerates spaces around each slash, and blank pieces left by leading, trailing or
    // doubled slashes are dropped.
    val parts = s.split(Regex("\\s*/\\s*")).filter { it.isNotBlank() }
    // The raw name is kept beside the cleaned forms, so a query that matches text inside the
    // removed parentheses still finds the disease.
    return listOf(
        d.name, s, parts.joinToString(" "), d.category, d.summary,
        d.redFlags.joinToString(" "), d.evidenceMinSet.joinToString(" ")
    ).joinToString(" ")
}

@Composable
fun A35ConditionsScreen(onOpen: (String) -> Unit) {
    var query by rememberSaveable { mutableStateOf("") }
    var category by rememberSaveable { mutableStateOf("全部") }
    var tier by rememberSaveable { mutableStateOf("全部") }
    var status by rememberSaveable { mutableStateOf("全部") }
    // The count starts at 12 and grows by 24 with each show-more tap, giving 12, 36, 60 and so on.
    var visibleCount by rememberSaveable { mutableStateOf(12) }
    var triageSheetOpen by remember { mutableStateOf(false) }
    var triageOptionCount by remember { mutableStateOf(0) }
    // Each pick is appended here, so in normal flow the option count equals the size of this list.
    var triageAnswers by remember { mutableStateOf(emptyList<String>()) }
    val focusedIds by DiseaseFocusStore.ids.collectAsState()
    // Ids with no catalog entry are skipped, and only the first three that resolve are shown.
    val focusedDiseases = focusedIds.mapNotNull { TcmCatalog.diseasesById[it] }.take(3)
    val legacyPathwayDiseases = TcmCatalog.diseases.filter { it.legacyPathwayId != null }
    // Draft and suspended entries are excluded before any filter applies, so choosing either as
    // the status filter yields an empty list. A filter left at 全部 passes every entry, and the
    // query is a case-insensitive substring test on searchTextOf.
    val filteredDiseases = TcmCatalog.diseases.filter { d ->
        d.status != "draft" && d.status != "suspended" &&
        (category == "全部" || d.category == category) &&
        (tier == "全部" || d.tier == tier) &&
        (status == "全部" || d.status == status) &&
        (query.isBlank() || searchTextOf(d).contains(query, ignoreCase = true))
    }
    // This total ignores every filter and the query.
    val publishedCount = TcmCatalog.diseases.count { it.status == "published" }
    // This check is case-sensitive. It is true whenever a non-blank query contains any red-flag
    // word, however many diseases matched.
    val noResultsLikelyEmergency =
        query.isNotBlank() && RED_FLAG_WORDS.any { query.contains(it) }

    // 筛选条件变化时重置可见数量
    LaunchedEffect(query, category, tier, status) { visibleCount = 12 }
    // take clamps to the list size, so a count larger than the filtered list shows the whole list.
    val visibleDiseases = filteredDiseases.take(visibleCount)
    FsScaffold(
        header = {
            Column {
                FsHeroCard {
                    Text("慢病目录", color = FsTheme.colors.onBrandText, style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold))
                    Text(
                        if (focusedDiseases.isEmpty())
                            "按可改善程度分层；名称与关注不等于确诊，筛选结果在下方实时更新。"
                        else
                            "已关注 ${focusedDiseases.size} 个病种 · 按可改善程度分层；名称与关注不等于确诊。",
                        color = FsTheme.colors.onBrandText.copy(alpha = 0.72f),
                        style = FsTheme.type.captionXs
                    )
                }
                FsNavChrome(route = "app/conditions", title = "慢病目录")
            }
        }
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.xs),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                "需要尽快就医请优先联系医生或去急诊；平台不展示方案。",
                color = FsTheme.colors.goldDeep,
                style = FsTheme.type.captionXs
            )
        }
        A35FocusAnalysisSection(
            focusDiseases = focusedDiseases,
            onOpenCondition = { id -> onOpen(R.conditionRoute(id)) },
            onOpenPackage = { pathwayId, pathwayName ->
                onOpen(
                    if (pathwayId != null) R.packagesWithPathway(pathwayId, pathwayName)
                    else R.packagesRoute()
                )
            },
            onOpenCoordination = { onOpen(R.planRoute("coordination")) },
            onOpenPlan = { onOpen(R.planRoute()) }
        )
        // Opening triage clears the earlier answers and step first, so every opening starts from
        // the first question.
        A35ConditionsFilterSection(
            query = query,
            onQueryChange = { query = it },
            category = category,
            onCategoryChange = { category = it },
            tier = tier,
            statusFilter = status,
            onTierChange = { tier = it },
            onStatusChange = { status = it },
            count = filteredDiseases.size,
            publishedCount = publishedCount,
            onOpenTriage = {
                triageOptionCount = 0
                triageAnswers = emptyList()
                triageSheetOpen = true
            }
        )
        // shownCount receives the raw visibleCount rather than the size of visibleDiseases, so it
        // can be larger than the number of rows actually listed.
        A35ConditionsCatalogSection(
            urgent = noResultsLikelyEmergency,
            query = query,
            legacy = legacyPathwayDiseases,
            filtered = filteredDiseases,
            visibleDiseases = visibleDiseases,
            shownCount = visibleCount,
            onOpenCondition = { id -> onOpen(R.conditionRoute(id)) },
            onShowMore = { visibleCount += 24 }
        )
    }
    // The sheet sits outside the scaffold content. Choosing a condition closes the sheet before
    // navigating, so it is already shut if this screen is shown again.
    A35ConditionsTriageSheetSection(
        visible = triageSheetOpen,
        onClose = { triageSheetOpen = false },
        stepIndex = triageOptionCount,
        triagePicks = triageAnswers,
        onPick = { option ->
            triageAnswers = triageAnswers + option
            triageOptionCount++
        },
        onRestart = {
            triageOptionCount = 0
            triageAnswers = emptyList()
        },
        onOpenCondition = { id ->
            triageSheetOpen = false
            onOpen(R.conditionRoute(id))
        }
    )
}
