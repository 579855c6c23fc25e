/*
 * Builds a client-side search screen that matches the trimmed query against the page list, a fixed
 * list of metrics, the lists in TcmCatalog and four local archives (herbs, formulas, cases,
 * classics). Each source is filtered in its own remember block keyed on the trimmed query, and the
 * archive blocks are also keyed on their snapshot's loaded flag. The result is a capped list of
 * Hit rows per source. A LaunchedEffect swaps each archive snapshot for a loaded one once a query
 * exists, which makes the archive hit lists recompute. The content shows example chips for an
 * empty query, a no-match card when every group is empty, or one card per non-empty group; tapping
 * a row may set archive focus and then calls onNavigate with the row's route.
 */
package com.vellenex.app.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.AppPages
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.archive.ArchiveFocusStore
import com.vellenex.app.data.archive.FormulaArchive
import com.vellenex.app.data.archive.HerbArchive
import com.vellenex.app.data.archive.LiteratureArchive
import com.vellenex.app.data.tcm.TcmCatalog

/**
 * 全局搜索。
 *
 * 只做 client-side 的本地匹配：用内置的 [TcmCatalog] + [AppPages] 以及本地档案充当搜索索引。
 */
@Composable
fun GlobalSearchScreen(
    onBack: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    // The raw text is kept so the field shows exactly what was typed, including spaces.
    var query by remember { mutableStateOf("") }
    // Matching uses the trimmed text, so input of only spaces counts as empty: "  尿酸 " searches
    // for "尿酸", and "   " shows the empty-state card.
    val q = query.trim()

    // The label is what is shown and the code is passed to R.metricRoute; matching checks both,
    // case-insensitively, so typing "hrv" or "疲劳" finds a row.
    data class MetricHit(val label: String, val code: String)

    val metrics = listOf(
        MetricHit("心率", "hr"),
        MetricHit("血氧", "spo2"),
        MetricHit("体温", "temp"),
        MetricHit("血压", "bp"),
        MetricHit("血糖", "bg"),
        MetricHit("HRV", "hrv"),
        MetricHit("压力", "stress"),
        MetricHit("疲劳度", "fatigue"),
        MetricHit("梅脱", "met"),
        MetricHit("皮肤电活动", "gsr"),
        MetricHit("身体成分", "body"),
        MetricHit("血液成分", "blood"),
        MetricHit("睡眠", "sleep"),
        MetricHit("计步", "steps"),
        MetricHit("心电图", "ecg"),
    )

    // Only archive hits set focusId and focusKind, and the click handler sets focus only when both
    // are non-null.
    data class Hit(
        val title: String,
        val sub: String,
        val route: String,
        val focusId: String? = null,
        val focusKind: String? = null,
    )

    // Each catalog block recomputes only when q changes and returns an empty list for a blank q.
    // Routes containing "{" are skipped, so pages whose route has a placeholder are never offered.
    // take(8) caps every catalog group at eight rows.
    val pageHits = remember(q) {
        if (q.isEmpty()) emptyList()
        else AppPages.all
            .filter { !it.route.contains("{") && it.title.contains(q, ignoreCase = true) }
            .take(8)
            .map { Hit(it.title, "页面 · ${it.id}", it.route) }
    }
    // The positional `true` is ignoreCase, as in the blocks below.
    val metricHits = remember(q) {
        if (q.isEmpty()) emptyList()
        else metrics.filter { it.label.contains(q, true) || it.code.contains(q, true) }
            .take(8)
            .map { Hit(it.label, "指标档案", R.metricRoute(it.code)) }
    }
    // Matches on name or category, so a category word lists every disease in it, up to eight.
    val diseaseHits = remember(q) {
        if (q.isEmpty()) emptyList()
        else TcmCatalog.diseases.filter {
            it.name.contains(q, true) || it.category.contains(q, true)
        }.take(8).map {
            Hit(it.name, "病种 · ${it.category} · ${it.tier} 级",
                R.conditionRoute(it.id))
        }
    }
    // A formula matches on its name or any one of its symptoms, which is how a symptom such as
    // "鼻塞" finds formulas. Every formula hit goes to the same "app/formulas" route with no id or
    // focus.
    val formulaHits = remember(q) {
        if (q.isEmpty()) emptyList()
        else TcmCatalog.formulas.filter {
            it.name.contains(q, true) ||
                it.symptoms.any { s -> s.contains(q, true) }
        }.take(8).map {
            Hit(it.name, "调理方 · ${it.evidenceLevel} 级 · ${it.type}", "app/formulas")
        }
    }
    // Matches on name or legal class; every hit opens "app/herbs" without focus.
    val skuHits = remember(q) {
        if (q.isEmpty()) emptyList()
        else TcmCatalog.skus.filter {
            it.name.contains(q, true) || it.legalClass.contains(q, true)
        }.take(8).map {
            Hit(it.name, "药材 / 商品 · ${it.legalClass} · ${it.origin}", "app/herbs")
        }
    }
    // Matches on clinic name or city, so a city name such as "杭州" lists clinics there.
    val clinicHits = remember(q) {
        if (q.isEmpty()) emptyList()
        else TcmCatalog.clinics.filter {
            it.name.contains(q, true) || it.city.contains(q, true)
        }.take(8).map {
            Hit(it.name, "诊所 · ${it.city}", R.clinicRoute(it.id))
        }
    }
    // 本地档案：本草 / 古方 / 文献。首次搜索时懒加载。
    val ctx = LocalContext.current
    // Each snapshot starts from the archive's current state, which may already be loaded. Holding
    // it in state lets the later swap trigger recomposition.
    var herbSnap by remember { mutableStateOf(HerbArchive.current()) }
    var formulaSnap by remember { mutableStateOf(FormulaArchive.current()) }
    var caseSnap by remember { mutableStateOf(LiteratureArchive.current("cases")) }
    var classicSnap by remember { mutableStateOf(LiteratureArchive.current("classics")) }
    // Restarts on every change of q. The loaded checks stop a second load once an archive is in.
    // The four loads run one after another in this order.
    LaunchedEffect(q) {
        if (q.isNotEmpty()) {
            if (!herbSnap.loaded) herbSnap = HerbArchive.ensureLoaded(ctx)
            if (!formulaSnap.loaded) formulaSnap = FormulaArchive.ensureLoaded(ctx)
            if (!caseSnap.loaded) caseSnap = LiteratureArchive.ensureLoaded(ctx, "cases")
            if (!classicSnap.loaded) classicSnap = LiteratureArchive.ensureLoaded(ctx, "classics")
        }
    }
    // The loaded flag is part of the key, so results recompute when the snapshot flips to loaded.
    // Before that, search runs on the unloaded snapshot. Archive groups are capped at six rows
    // here and five for the literature groups.
    val herbHits = remember(herbSnap.loaded, q) {
        if (q.isEmpty()) emptyList()
        else HerbArchive.search(herbSnap, q, limit = 6).map {
            Hit(it.name, "本草 · ${it.dept} · ${it.id}", "app/herbs", it.id, "herb")
        }
    }
    val formulaArchiveHits = remember(formulaSnap.loaded, q) {
        if (q.isEmpty()) emptyList()
        else FormulaArchive.search(formulaSnap, q, limit = 6).map {
            // A blank category is shown as "未分类" rather than leaving an empty segment between the
            // dots.
            Hit(it.name, "古方原文 · ${it.category.ifBlank { "未分类" }} · ${it.id}",
                "app/formulas", it.id, "formula")
        }
    }
    // Cases and classics share LiteratureArchive under the keys "cases" and "classics". The click
    // handler passes the same keys to focusLiterature.
    val caseHits = remember(caseSnap.loaded, q) {
        if (q.isEmpty()) emptyList()
        else LiteratureArchive.search(caseSnap, q, limit = 5).map {
            Hit(it.title, "医案 · ${it.source}", "app/knowledge", it.id, "case")
        }
    }
    val classicHits = remember(classicSnap.loaded, q) {
        if (q.isEmpty()) emptyList()
        else LiteratureArchive.search(classicSnap, q, limit = 5).map {
            Hit(it.title, "典籍 · ${it.source}", "app/knowledge", it.id, "classic")
        }
    }

    FsScaffold(
        header = {
            Column(modifier = Modifier.fillMaxWidth()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A 32dp circular button that only calls onBack.
                    Box(
                        modifier = Modifier.size(32.dp).clip(CircleShape)
                            .background(FsTheme.colors.controlBg)
                            .clickable { onBack() },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack, "返回",
                            Modifier.size(16.dp), FsTheme.colors.inkA(0.8f),
                        )
                    }
                    Spacer(Modifier.width(8.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            "全局搜索", color = FsTheme.colors.ink,
                            style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold),
                        )
                        Text(
                            "页面 · 指标 · 病种 · 调理方 · 本草 · 古方 · 医案 · 典籍",
                            color = FsTheme.colors.inkA(0.65f),
                            style = FsTheme.type.captionXs,
                        )
                    }
                }
                Spacer(Modifier.height(8.dp))
                // The field edits the raw query. Each keystroke changes q, which reruns every
                // search block and restarts the loading effect.
                BasicTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = FsTheme.type.bodySm.copy(color = FsTheme.colors.ink),
                    singleLine = true,
                    decorationBox = { inner ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(FsTheme.shape.control))
                                .background(FsTheme.colors.controlBg)
                                .border(1.dp, FsTheme.colors.hairline,
                                    RoundedCornerShape(FsTheme.shape.control))
                                .padding(horizontal = 16.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                Icons.Default.Search, null, Modifier.size(16.dp),
                                FsTheme.colors.inkA(0.45f),
                            )
                            Spacer(Modifier.width(8.dp))
                            Box(modifier = Modifier.weight(1f)) {
                                // The placeholder checks the raw query, so spaces hide it even
                                // though q is empty.
                                if (query.isEmpty()) Text(
                                    "搜索病种、指标、调理方、药材、诊所",
                                    color = FsTheme.colors.inkA(0.45f),
                                    style = FsTheme.type.bodySm,
                                )
                                // inner() draws the editable text. It comes after the placeholder
                                // in the same Box, so the two overlap in place.
                                inner()
                            }
                        }
                    },
                )
            }
        },
        content = {
            if (q.isEmpty()) {
                FsSectionCard(title = "可以搜什么") {
                    Text(
                        "输入病种名、指标名、调理方、药材/商品或诊所城市。例如：尿酸、疲劳度、艾叶、鼻塞、杭州。",
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.caption,
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Tapping a chip writes straight into query, which fills the field and
                        // runs the search as if it had been typed.
                        listOf("疲劳度", "尿酸", "睡眠", "鼻塞").forEach { s ->
                            Box(
                                modifier = Modifier.clip(CircleShape)
                                    .background(FsTheme.colors.brandSoft.copy(alpha = 0.5f))
                                    .clickable { query = s }
                                    .padding(horizontal = 12.dp, vertical = 8.dp),
                            ) {
                                Text(s, color = FsTheme.colors.brandDark,
                                    style = FsTheme.type.captionXs)
                            }
                        }
                    }
                }
                // Leaves the content lambda early, so the groups below are built only for a
                // non-empty q.
                return@FsScaffold
            }
            val groups = listOf(
                "页面" to pageHits,
                "指标" to metricHits,
                "病种" to diseaseHits,
                "调理方" to formulaHits,
                "药材 / 商品" to skuHits,
                "本草条目" to herbHits,
                "古方原文" to formulaArchiveHits,
                "医案" to caseHits,
                "典籍" to classicHits,
                "诊所" to clinicHits,
            ).filter { it.second.isNotEmpty() }

            if (groups.isEmpty()) {
                // Shown when q is non-empty and every group is empty. This can include the moment
                // before the archive snapshots finish loading.
                FsSectionCard(title = "无匹配结果") {
                    Text(
                        "本地目录中没有找到「$q」。可尝试更短的词（如“尿酸”“失眠”“陈皮”），或到对应模块内筛选。",
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.caption,
                    )
                }
            } else {
                // Groups appear in the fixed order of the list above, and empty ones are filtered
                // out. Each title carries its count, for example "病种 · 3".
                groups.forEach { (label, items) ->
                    FsSectionCard(title = "$label · ${items.size}") {
                        // Focus is set before onNavigate so it is already in ArchiveFocusStore
                        // when the route is opened. A focusKind outside the four handled values
                        // matches no branch, and the row then just navigates.
                        items.forEach { hit ->
                            FsListRow(
                                title = hit.title,
                                subtitle = hit.sub,
                                showChevron = true,
                                onClick = {
                                    // 档案类条目（本草/古方/医案/典籍）带 focus：先定位到该条目，再进对应页。
                                    val fid = hit.focusId; val fkind = hit.focusKind
                                    if (fid != null && fkind != null) when (fkind) {
                                        "herb" -> ArchiveFocusStore.focusHerb(fid)
                                        "formula" -> ArchiveFocusStore.focusFormula(fid)
                                        "case" -> ArchiveFocusStore.focusLiterature("cases", fid)
                                        "classic" -> ArchiveFocusStore.focusLiterature("classics", fid)
                                    }
                                    onNavigate(hit.route)
                                },
                            )
                        }
                    }
                }
            }
        },
        bottomBar = {},
    )
}
