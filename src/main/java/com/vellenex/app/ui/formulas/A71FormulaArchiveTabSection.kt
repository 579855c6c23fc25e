/*
 * Shows the classical-formula archive as its own tab: the archive snapshot is loaded in the
 * background, searched by a free-text query and listed as tappable rows that open a detail sheet.
 * The top composable keeps three pieces of remembered state (snapshot, query, selected entry).
 * Every other part reads from these or writes to them. It then renders exactly one of four states
 * in priority order: error with retry, loading caption, empty notice, or the full search view. A
 * pending focus id is read only after the snapshot reports loaded, so a deep link can open its
 * entry's sheet.
 */
package com.vellenex.app.ui.formulas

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
import com.vellenex.app.data.archive.FormulaArchive
import com.vellenex.app.data.archive.FormulaEntry
import kotlinx.coroutines.launch

/**
 * **古方全档案**（独立 Tab）。
 *
 * 条目由 [FormulaArchive] 懒加载；读取失败时给出“重试”。来源标注为档案的 `source`。
 */
@Composable
fun A71FormulaArchiveTabSection() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    // Starts from whatever snapshot is already current, so a loaded archive shows immediately. It
    // is replaced only by ensureLoaded results.
    var archive by remember { mutableStateOf(FormulaArchive.current()) }
    var query by remember { mutableStateOf("") }
    var detail by remember { mutableStateOf<FormulaEntry?>(null) }

    // Keyed on Unit, so it runs once when the tab enters composition. Assigning the result changes
    // archive.loaded, which restarts the focus effect below.
    LaunchedEffect(Unit) { archive = FormulaArchive.ensureLoaded(ctx) }

    // 深链聚焦：档案加载完成后打开对应方剂详情。
    LaunchedEffect(archive.loaded) {
        if (archive.loaded) {
            // An id with no matching entry leaves detail null. With duplicate ids, firstOrNull
            // picks the earliest entry.
            ArchiveFocusStore.consumeFormula()?.let { fid -> detail = archive.entries.firstOrNull { it.id == fid } }
        }
    }

    // Error is checked before loaded, so a failed snapshot shows the retry button rather than the
    // endless loading caption.
    if (archive.error) {
        FsNoticeBar(message = "古方档案未能读取（分片缺失或损坏）。经验调理方不受影响。", tone = FsTone.Gold)
        FsButtonGhost(
            text = "重试",
            onClick = { scope.launch { archive = FormulaArchive.ensureLoaded(ctx) } },
        )
        return
    }

    if (!archive.loaded) {
        Text(
            text = "正在读取古方档案…",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
            modifier = Modifier.padding(top = FsTheme.space.xs),
        )
        return
    }

    if (archive.entries.isEmpty()) {
        FsNoticeBar(message = "古方档案暂无条目。经验调理方不受影响。", tone = FsTone.Gold)
        return
    }

    // Re-run on every recomposition with the current query. Each keystroke therefore recomputes
    // the result list.
    val results = FormulaArchive.search(archive, query)

    val source = archive.source
    Text(
        "共 ${archive.entries.size} 首 · $source",
        color = FsTheme.colors.inkA(0.45f),
        style = FsTheme.type.captionXs,
        modifier = Modifier.padding(top = FsTheme.space.xs),
    )
    // A partial load still renders. The notice only counts the shards that were skipped.
    if (archive.failedShards.isNotEmpty()) {
        FsNoticeBar(
            message = "有 ${archive.failedShards.size} 个分片未读取，当前展示已加载条目。",
            tone = FsTone.Gold,
        )
    }

    FsField(
        value = query,
        onValueChange = { query = it },
        label = "搜方名、主治、功效或组成",
        modifier = Modifier.padding(top = FsTheme.space.sm),
    )

    Text(
        text = when {
            // The cap note depends only on the result count reaching 60. For example, exactly 60
            // hits reads "命中 60 首" plus the note.
            results.isEmpty() -> "没有匹配方剂，试试方名或主治关键词"
            else -> "命中 ${results.size} 首" +
                if (results.size >= 60) " · 仅显示前 60 首，输入关键词可缩小范围" else ""
        },
        color = FsTheme.colors.inkA(0.45f),
        style = FsTheme.type.captionXs,
        modifier = Modifier.padding(top = FsTheme.space.xs),
    )

    Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.xs)) {
        // All results are composed at once in a plain Column. Each row's lambda captures its own
        // entry, and tapping it sets detail.
        results.forEach { e -> FormulaArchiveRow(e) { detail = e } }
    }

    // The sheet exists only while detail is non-null. Dismissing it clears detail, which removes
    // the sheet.
    detail?.let { e -> FormulaArchiveDetailSheet(e) { detail = null } }
}

@Composable
private fun FormulaArchiveRow(e: FormulaEntry, onTap: () -> Unit) {
    // clickable comes before padding, so the tap area includes the vertical padding.
    Column(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onTap).padding(vertical = 6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the name the leftover width and ellipsizes it, so the category chip
            // is never pushed off the row.
            Text(
                e.name,
                color = FsTheme.colors.ink,
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            if (e.category.isNotBlank()) FsChip(text = e.category, tone = FsTone.Neutral, compact = true)
        }
        if (e.brief.isNotBlank()) {
            Text(e.brief, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
                maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 2.dp))
        }
    }
}

@Composable
private fun FormulaArchiveDetailSheet(e: FormulaEntry, onDismiss: () -> Unit) {
    // open is always true, so the sheet is shown or hidden by whether the caller composes it at
    // all.
    FsBottomSheet(open = true, onDismiss = onDismiss, title = e.name) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            if (e.category.isNotBlank()) FsChip(text = e.category, tone = FsTone.Neutral, compact = true)
            FsChip(text = "古方原文", tone = FsTone.Jade, compact = true)
        }
        // Null or blank fields are skipped, so an entry with no text shows only its chips and the
        // disclaimer.
        if (!e.effect.isNullOrBlank()) ArchiveSection("功效", e.effect)
        if (!e.indication.isNullOrBlank()) ArchiveSection("主治", e.indication)
        if (!e.composition.isNullOrBlank()) ArchiveSection("组成", e.composition)
        if (!e.method.isNullOrBlank()) ArchiveSection("用法", e.method)
        Text(
            text = "以上为公版方书原文，仅供学习与对照，不构成用药建议；方剂使用须由医师辨证开具。",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
            modifier = Modifier.padding(top = FsTheme.space.sm),
        )
    }
}

@Composable
private fun ArchiveSection(title: String, body: String) {
    // Shared layout for each detail field: a muted bold caption above the body text.
    Column(modifier = Modifier.padding(top = FsTheme.space.sm)) {
        Text(title, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
        Text(body, color = FsTheme.colors.ink, style = FsTheme.type.bodySm, modifier = Modifier.padding(top = 2.dp))
    }
}
