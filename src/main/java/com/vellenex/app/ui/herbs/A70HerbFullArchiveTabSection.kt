/*
 * Renders the herb tab of the full archive page, which loads HerbArchive on demand and then lists
 * and filters its entries. The main composable holds the archive snapshot, query, department
 * filter and selected entry in remembered state. The archive starts from HerbArchive.current() and
 * is replaced by ensureLoaded's result. Error, loading and empty states each return early.
 * Otherwise HerbArchive.search turns the query and department into hits, which become rows;
 * tapping a row sets the selected entry, which opens the detail sheet.
 */
package com.vellenex.app.ui.herbs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsField
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.archive.ArchiveFocusStore
import com.vellenex.app.data.archive.HerbArchive
import com.vellenex.app.data.archive.HerbEntry
import kotlinx.coroutines.launch

// 全库档案页「本草」tab：按需加载 HerbArchive，支持检索、按科目筛选与详情 sheet；
// 读取失败只在本 tab 内提示。
@Composable
fun A70HerbFullArchiveTabSection() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts from HerbArchive.current(), so the first frame shows that state before the
    // LaunchedEffect below replaces it with ensureLoaded's result.
    var arch by remember { mutableStateOf(HerbArchive.current()) }
    var q by remember { mutableStateOf("") }
    var dept by remember { mutableStateOf<String?>(null) }
    var detail by remember { mutableStateOf<HerbEntry?>(null) }

    // tab 进入时按需加载。
    LaunchedEffect(Unit) { arch = HerbArchive.ensureLoaded(ctx) }
    // 加载就绪后消费 ArchiveFocusStore 的聚焦 id，直接打开对应详情 sheet。
    LaunchedEffect(arch.loaded) {
        if (arch.loaded) {
            ArchiveFocusStore.consumeHerb()?.let { id -> detail = arch.entries.firstOrNull { it.id == id } }
        }
    }

    // The error check comes before the loading check, so a failed load shows the retry button
    // instead of the loading caption. Retry reassigns arch, which recomposes this section.
    if (arch.error) {
        FsNoticeBar("本草档案未能读取（分片缺失或损坏）。其余档案与商城不受影响。", FsTone.Gold)
        FsButtonGhost("重试", { scope.launch { arch = HerbArchive.ensureLoaded(ctx) } })
        return
    }
    if (!arch.loaded) {
        Text("正在读取本草档案…", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs, modifier = Modifier.padding(top = FsTheme.space.xs))
        return
    }
    if (arch.entries.isEmpty()) {
        FsNoticeBar("本草档案暂无条目。其余档案与商城不受影响。", FsTone.Gold)
        return
    }

    // Recomputed on every recomposition from the current q and dept. A null dept passes no
    // department filter.
    val hits = HerbArchive.search(arch, q, dept)
    // Keeps the eight departments with the most entries. For example, counts {A=12, B=30, C=5}
    // order as B, A, C; the stable sort keeps map order for ties.
    val topDepts = arch.byDept.entries.sortedByDescending { it.value }.take(8)
    Text(
        "共 ${arch.entries.size} 条 · ${arch.source}",
        color = FsTheme.colors.inkA(0.45f),
        style = FsTheme.type.captionXs,
        modifier = Modifier.padding(top = FsTheme.space.xs),
    )
    // Failed shards still let the tab render; only the entries that loaded are shown, with this
    // warning above them.
    if (arch.failedShards.isNotEmpty()) {
        FsNoticeBar("有 ${arch.failedShards.size} 个分片未读取，当前展示已加载条目。", FsTone.Gold)
    }
    FsField(
        q, { q = it },
        placeholder = "搜药名、别名、主治或功效",
        modifier = Modifier.padding(top = FsTheme.space.sm),
    )
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        modifier = Modifier.padding(top = FsTheme.space.xs),
    ) {
        FsChip("全部", if (dept == null) FsTone.Jade else FsTone.Neutral, { dept = null }, pill = true)
        // Tapping the already-selected department sets dept back to null, so each chip toggles
        // between its filter and 全部.
        topDepts.forEach { (name, count) ->
            FsChip("$name $count", if (dept == name) FsTone.Jade else FsTone.Neutral, { dept = if (dept == name) null else name }, pill = true)
        }
    }
    // The hint appears once hits.size reaches 60. For example, 60 hits show "命中 60 条 · 仅显示前 60
    // 条…", while 59 hits show only the count.
    Text(
        if (hits.isEmpty()) "没有匹配条目，试试药名或主治关键词" else "命中 ${hits.size} 条" + if (hits.size >= 60) " · 仅显示前 60 条，输入关键词可缩小范围" else "",
        color = FsTheme.colors.inkA(0.45f),
        style = FsTheme.type.captionXs,
        modifier = Modifier.padding(top = FsTheme.space.sm),
    )
    Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.xs)) {
        hits.forEach { e ->
            HerbArchiveRow(e) { detail = e }
        }
    }
    // The sheet exists only while detail is non-null, so it passes open = true and closes by
    // clearing detail on dismiss.
    detail?.let { e ->
        HerbArchiveDetailSheet(e) { detail = null }
    }
}

@Composable
private fun HerbArchiveRow(e: HerbEntry, onClick: () -> Unit) {
    // Makes the whole row clickable, including its padding, not just the name text.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
    ) {
        // The name takes weight(1f), so a long name is ellipsized and the department chip keeps
        // its width.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                e.name,
                color = FsTheme.colors.ink,
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            FsChip(e.dept, FsTone.Neutral, pill = true)
        }
        // Blank alias or brief values skip their line, so rows can differ in height.
        if (e.alias.isNotBlank()) {
            Text("别名 ${e.alias}", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        if (e.brief.isNotBlank()) {
            Text(e.brief, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 2.dp))
        }
    }
}

@Composable
private fun HerbArchiveDetailSheet(e: HerbEntry, onDismiss: () -> Unit) {
    FsBottomSheet(open = true, onDismiss = onDismiss, title = e.name) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            FsChip(e.dept, FsTone.Neutral, pill = true)
            // Joins sources into one chip; for example, ["A", "B"] becomes "A / B". With no
            // sources, the chip is omitted.
            if (e.sources.isNotEmpty()) FsChip(e.sources.joinToString(" / "), FsTone.Jade, pill = true)
            FsChip("公版原文", FsTone.Neutral, pill = true)
        }
        // Each section renders only when its text is non-blank, so missing fields leave no empty
        // heading.
        e.nature.takeIf { it.isNotBlank() }?.let { ArchiveField("气味", it) }
        e.indications.takeIf { it.isNotBlank() }?.let { ArchiveField("主治", it) }
        e.summary.takeIf { it.isNotBlank() }?.let { ArchiveField("功效汇总", it) }
        e.note.takeIf { it.isNotBlank() }?.let { ArchiveField("附注", it) }
        e.text.takeIf { it.isNotBlank() }?.let { ArchiveField("原文", it) }
        Text(
            "以上为公版本草原文，仅供对照与学习，不构成用药建议；实际用药须由医师或药师评估。",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
            modifier = Modifier.padding(top = FsTheme.space.sm),
        )
    }
}

/**
 * Draws one titled section of the detail sheet, with a muted semibold caption above the body text.
 */
@Composable
private fun ArchiveField(title: String, value: String) {
    Column(modifier = Modifier.padding(top = FsTheme.space.sm)) {
        Text(title, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
        Text(value, color = FsTheme.colors.ink, style = FsTheme.type.bodySm, modifier = Modifier.padding(top = 2.dp))
    }
}
