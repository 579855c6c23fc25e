/*
 * Shows a searchable, filterable list of published formulas from TcmCatalog, or an archive section
 * when the classic tab is selected. The selected tab, evidence level, category and search query
 * are held in remembered Compose state. Each recomposition filters TcmCatalog.formulas again and
 * sorts the result so foundation-role formulas come first, then neutral ones, then
 * disease-specific ones. The sort and each card's chip both go through foundationRoleOf, and
 * foundationChipOf reads SleepFoundationRegistry.status to label disease-specific entries.
 */
package com.vellenex.app.ui.formulas

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsSectionTabs
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsField
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsSegmentedTabs
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.archive.ArchiveFocusStore
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.data.tcm.TcmFormula
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.ui.prescriptions.FsFoundationPriorityNotice

/**
 * Sort keys for roles, where a lower rank sorts earlier; if a lookup fails, the sortedBy falls
 * back to 1, the same rank as Neutral.
 */
private val FOUNDATION_ROLE_RANK = mapOf(
    FoundationFormulaRole.Foundation to 0,
    FoundationFormulaRole.Neutral to 1,
    FoundationFormulaRole.Disease to 2,
)

/**
 * Used with containsMatchIn, so any one of these sleep-related terms appearing anywhere in a
 * formula's name or symptoms is enough to make it Foundation.
 */
private val SLEEP_RELATED_RE =
    Regex("睡眠|入睡|失眠|夜醒|安神|作息|节律")

/**
 * A single match between a formula's category set and these names marks it Disease, but only if it
 * has not already qualified as Foundation.
 */
private val DISEASE_SPECIFIC_CATEGORIES = setOf("代谢内分泌", "心脑血管")

@Composable
fun A71FormulaLibraryScreen(
    onBack: () -> Unit,
    onTabSelected: (String) -> Unit = {},
) {
    // Each pair is a tab id and its label; the filter compares the id with TcmFormula.type, except
    // for "classic", which swaps in the archive section instead.
    val tabs = listOf("food" to "食疗方", "external" to "外治方", "routine" to "起居方", "acupoint" to "穴位保健方", "classic" to "古方原文")
    // Opens on the classic tab when ArchiveFocusStore has a pending formula id, otherwise on food;
    // remember keeps the choice only while this composable stays in composition.
    var selected by remember { mutableStateOf(if (ArchiveFocusStore.pendingFormulaId != null) "classic" else "food") }
    val journey by JourneyStore.state.collectAsState()
    // Derived from the collected JourneyStore state, so the rhinitis notice below appears or
    // disappears as journey instances change.
    val onRhinitisPathway = journey.instances.any { it.pathwayId == "rhinitis" }
    // "all" here and "全部" for category are sentinel values that switch their filter off.
    var evidence by remember { mutableStateOf("all") }
    var category by remember { mutableStateOf("全部") }
    var query by remember { mutableStateOf("") }
    val evidenceLevels = listOf("all" to "全部证据", "A" to "证据较强", "B" to "证据一般", "C" to "证据有限")
    // Turns the category → ids map into id → set of categories, so a formula listed under two
    // categories ends up with a two-element set; because remember has no keys, it is built once
    // per composition.
    val formulaCategories = remember {
        TcmCatalog.formulaRefsByCategory
            .flatMap { (categoryName, ids) -> ids.map { it to categoryName } }
            .groupBy({ it.first }, { it.second })
            .mapValues { (_, names) -> names.toSet() }
    }
    val filtered = TcmCatalog.formulas
        .filter { f ->
            val catIds = if (category == "全部") null else TcmCatalog.formulaRefsByCategory[category]?.toSet()
            val searchTerm = query.trim()
            // An empty or whitespace-only query passes every formula; otherwise a case-insensitive
            // substring hit in the name, summary, composition, any symptom or any contraindication
            // is enough.
            val matchQuery =
                searchTerm.isEmpty() ||
                    f.name.contains(searchTerm, ignoreCase = true) ||
                    f.summary.contains(searchTerm, ignoreCase = true) ||
                    f.composition.contains(searchTerm, ignoreCase = true) ||
                    f.symptoms.any { it.contains(searchTerm, ignoreCase = true) } ||
                    f.contraindications.any { it.contains(searchTerm, ignoreCase = true) }

            // All five conditions must hold: matching tab type, published status, evidence level,
            // category membership and query match.
            f.type == selected &&
                f.status == "published" &&
                (evidence == "all" || f.evidenceLevel == evidence) &&
                (catIds == null || catIds.contains(f.id)) &&
                matchQuery
        }
        // 基础支持在前，病种特异排后并按基础优先标注。
        .sortedBy { FOUNDATION_ROLE_RANK[foundationRoleOf(it, formulaCategories[it.id])] ?: 1 }

    FsScaffold("调理方库", onBack, actions = {}, bottomBar = { FsSectionTabs("app/formulas", onTabSelected) }) {
        FsHeroCard(true) {
        }
        FsSegmentedTabs(tabs, selected, { selected = it })

        // The classic tab skips the filters and the list entirely, while the filter state stays in
        // memory for when the user switches back.
        if (selected == "classic") {
            A71FormulaArchiveTabSection()
        } else {
            if (onRhinitisPathway) {
                // 鼻炎路径：提示外治方中的鼻腔冲洗。
                FsSectionCard("鼻炎相关 · 鼻腔冲洗", { Text("外治方", style = FsTheme.type.captionXs) }) {
                    Text("外治方：鼻腔冲洗仅作护理支持，方法与器具须专业指导；不替代药物或耳鼻喉科诊疗。",
                        style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                    // Only switches the tab to external; the query, evidence and category
                    // selections are kept.
                    FsButtonGhost("查看外治方", { selected = "external" })
                }
            }

            FsField(value = query, onChange = { query = it },
                label = "搜索证型 / 症状 / 方名 / 禁忌", modifier = Modifier.padding(top = FsTheme.space.sm))

            // 证据等级 + 类型 两组筛选（平铺）
            // 证据等级
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                evidenceLevels.forEach { (id, label) ->
                    FsChip(label, if (evidence == id) FsTone.Jade else FsTone.Neutral,
                        { evidence = id }, true)
                }
            }

            // 类型筛选 — 证候分类
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // "全部" is put in front of the catalog categories so it acts as the chip that
                // clears the category filter.
                listOf("全部").plus(TcmCatalog.categories).forEach { t ->
                    FsChip(t, if (category == t) FsTone.Jade else FsTone.Neutral,
                        { category = t }, true)
                }
            }

            // The count is the size of the filtered list, so it changes with the tab, the chips
            // and the query.
            Text("共 ${filtered.size} 方 · 已审核发布 · 种子方库", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
            if (filtered.isEmpty()) {
                FsSectionCard("暂无匹配内容") {
                }
            } else filtered.forEach { f ->
                FormulaCard(f, formulaCategories[f.id])
            }
        }
        // Shown under every tab; the gate summary in the text is looked up from the current
        // foundation status on each recomposition.
        FsFoundationPriorityNotice(
            title = "基础参考",
            headline = "调理方不替代基础",
            detail =
                "启动条件：${SleepFoundationRegistry.gateFor(SleepFoundationRegistry.status).summary} " +
                "调理方不替代基础；基础健康未稳定时疾病特异调理方需专业评估。" +
                "chip 只做展示与排序，不隐藏、不禁止查看；医疗方剂仍只能由医师在处方中心开具。",
        )
        Text(
            "不替代诊疗；出现就医提醒请就医。所有调理方均需结合个体情况，妊娠、儿童、肾病、肝病与用药人群先咨询医师。" +
                "用户端只展示已审核发布的内容；未达发布标准的不展示。",
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
            color = FsTheme.colors.goldDeep,
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.card))
                .background(FsTheme.colors.goldSoft.copy(alpha = 0.7f)).border(1.dp, FsTheme.colors.gold.copy(alpha = 0.3f), RoundedCornerShape(FsTheme.shape.card))
                .padding(FsTheme.space.md),
        )
    }
}

@Composable
private fun FormulaCard(f: TcmFormula, categories: Set<String>?) {
    // Categories comes from formulaCategories and is null when the formula is listed under no
    // category; in that case the role depends only on the type and the name/symptom match.
    FsSectionCard(f.name) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)) {
            FsChip("证据 ${f.evidenceLevel}", evidenceTone(f.evidenceLevel), null, true)
            FsChip(if (f.status == "published") "已发布 · 已审核" else "审核中", if (f.status == "published") FsTone.Jade else FsTone.Gold, null, true)
            // 基础征候 chip（按医学优先级）：起居/穴位 方=基础支持；
            // 代谢内分泌/心脑血管 方=病种特异，按基础健康是否稳定标注用途
            foundationChipOf(foundationRoleOf(f, categories))
                ?.let { (label, tone) -> FsChip(label, tone, null, true) }
        }
        Text("适用症状：${f.symptoms.joinToString("、")}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
        // The composition line is left out when the text is blank.
        if (f.composition.isNotBlank()) {
            Text("组成（药食同源/普通食品）：${f.composition}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
        }
        Text("用法与疗程：${f.usage}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
        Text("停止条件：${f.stopCondition}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
        Text("禁忌：${f.contraindications.joinToString("、")}", style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.risk)
        Text("可能不良反应：${f.adverseEvents.joinToString("、")}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
        Column(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.card)).background(FsTheme.colors.cardAlt).padding(FsTheme.space.sm),
        ) {
            Text("来源：${f.source}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
            Text("说明：${f.summary}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
        }
    }
}

/**
 * Any level other than A or B, including an empty or unexpected value, gets Gold.
 */
private fun evidenceTone(level: String) = when (level) { "A" -> FsTone.Jade; "B" -> FsTone.Neutral; else -> FsTone.Gold }

/** 基础优先标注角色 — 起居/穴位或睡眠相关 = 基础健康支持；代谢内分泌/心脑血管 = 病种特异（按基础优先排序）。 */
private fun foundationRoleOf(f: TcmFormula, categories: Set<String>?): FoundationFormulaRole =
    if (f.type == "routine" || f.type == "acupoint" ||
        SLEEP_RELATED_RE.containsMatchIn(listOf(f.name).plus(f.symptoms).joinToString(" "))
    ) {
        // Foundation is checked first, so a sleep-related formula that also sits in a disease
        // category still ranks first; name and symptoms are joined with spaces before the regex
        // runs.
        FoundationFormulaRole.Foundation
    } else if (categories?.any { it in DISEASE_SPECIFIC_CATEGORIES } == true) {
        // With null categories the safe call yields null, which is not equal to true, so the
        // formula falls through to Neutral.
        FoundationFormulaRole.Disease
    } else {
        FoundationFormulaRole.Neutral
    }

/**
 * 基础状态角度的 labeling — 不靠文案硬写「基础优先」，由当前 sleep foundation status
 * 派生角色文字。状态变化 → 病种 chip 自动改色 / 改字。
 */
private fun foundationChipOf(role: FoundationFormulaRole): Pair<String, FsTone>? {
    // The label for Disease follows the status read at composition time, so a status change is
    // reflected the next time the card recomposes.
    return when (role) {
        FoundationFormulaRole.Foundation -> "基础支持" to FsTone.Jade
        // Covers all four statuses; Red advises deferring, while Yellow, Green and Unknown each
        // call for professional assessment.
        FoundationFormulaRole.Disease -> when (SleepFoundationRegistry.status) {
            SleepFoundationRegistry.FoundationStatus.Red ->
                "基础优先 · 暂缓" to FsTone.Risk
            SleepFoundationRegistry.FoundationStatus.Yellow ->
                "基础健康未稳定 · 专业评估后再用" to FsTone.Gold
            SleepFoundationRegistry.FoundationStatus.Green ->
                "可并行 · 专业评估后用" to FsTone.Jade
            SleepFoundationRegistry.FoundationStatus.Unknown ->
                "待评估 · 专业评估后用" to FsTone.Neutral
        }
        FoundationFormulaRole.Neutral -> null
    }
}
