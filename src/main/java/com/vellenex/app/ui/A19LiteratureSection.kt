/*
 * Shows a searchable browser over a literature archive with two kinds of content, cases and
 * classics, and opens any entry in a bottom sheet. The starting tab and any entry to open come
 * from ArchiveFocusStore, and both are taken from it only once. A LaunchedEffect keyed on the kind
 * loads that kind through LiteratureArchive.ensureLoaded into the snap state. The section then
 * renders one of three branches: an error notice with retry, a loading caption, or the loaded list
 * with its source note, search field and hits. The detail state is shared by the list rows, the
 * focus effect and the sheet.
 */
package com.vellenex.app.ui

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
import com.vellenex.app.core.ui.FsSegmentedTabs
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.archive.ArchiveFocusStore
import com.vellenex.app.data.archive.LiteratureArchive
import com.vellenex.app.data.archive.LiteratureEntry
import com.vellenex.app.data.archive.LiteratureSnapshot
import kotlinx.coroutines.launch

@Composable
fun A19LiteratureSection() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Inside remember, consumeLiterature runs only on this instance's first composition, and the
    // section falls back to "cases" when it returns null.
    var kind by remember { mutableStateOf(ArchiveFocusStore.consumeLiterature() ?: "cases") }
    var query by remember { mutableStateOf("") }
    var detail by remember { mutableStateOf<LiteratureEntry?>(null) }
    // This lets the first frame render whatever snapshot is already held. After a tab switch, snap
    // keeps the previous kind's snapshot until ensureLoaded returns.
    var snap by remember { mutableStateOf(LiteratureArchive.current(kind)) }

    // 首次进入（及切换 cases/classics）时读取对应分片
    LaunchedEffect(kind) { snap = LiteratureArchive.ensureLoaded(context, kind) }
    // 打开 ArchiveFocusStore 指定的词条详情（id 只消费一次，未找到则不打开）
    LaunchedEffect(snap.loaded) {
        // Taking the id only once loaded is true keeps a pending id in the store until there are
        // entries to match it against.
        if (snap.loaded) {
            ArchiveFocusStore.consumeLiteratureId()?.let { id ->
                detail = snap.entries.firstOrNull { it.id == id }
            }
        }
    }

    // Picking a tab changes kind, which restarts the loading effect. The query is kept across
    // tabs.
    FsSegmentedTabs(
        tabs = listOf("cases" to "医案", "classics" to "典籍"),
        selected = kind,
        onSelect = { kind = it },
    )

    // Error is tested before loaded, so an error snapshot shows the notice and retry button
    // whatever its loaded flag is.
    if (snap.error) {
        FsNoticeBar(
            text = "文献档案未能读取（分片缺失或损坏）。科普与调理方不受影响。",
            tone = FsTone.Gold,
        )
        // Retry calls ensureLoaded from the remembered scope because kind has not changed, so the
        // keyed LaunchedEffect would not run again.
        FsButtonGhost(text = "重试", onClick = { scope.launch { snap = LiteratureArchive.ensureLoaded(context, kind) } })
    } else if (!snap.loaded) {
        Text(
            text = "正在读取文献档案…",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
            modifier = Modifier.padding(top = FsTheme.space.xs),
        )
    } else {
        // The search runs again on every recomposition, which includes each keystroke in the
        // field.
        val hits = LiteratureArchive.search(snap, query)
        val sourceNote = buildString {
            append("共 ${snap.entries.size} ${if (kind == "cases") "例" else "篇"}")
            // The sampling phrase appears only when sampledFrom exceeds the count. For example,
            // 120 entries with sampledFrom 3000 shows it, while 120 and 120 omit it.
            if (snap.sampledFrom > snap.entries.size) append(" · 自 ${snap.sampledFrom} 条公版原文中抽样")
            append(" · ${snap.source}")
        }
        Text(
            text = sourceNote,
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
            modifier = Modifier.padding(top = FsTheme.space.xs),
        )
        // A partial load still counts as loaded, so this notice sits above the usable list.
        if (snap.failedShards.isNotEmpty()) {
            FsNoticeBar(
                text = "有 ${snap.failedShards.size} 个分片未读取，当前展示已加载条目。",
                tone = FsTone.Gold,
            )
        }
        FsField(
            value = query,
            onValueChange = { query = it },
            placeholder = if (kind == "cases") "搜医案标题、分类或正文" else "搜篇名、书名或正文",
            modifier = Modifier.padding(top = FsTheme.space.sm),
        )
        // 50 or more hits add the note that only the first 50 are shown, and 49 shows the plain
        // count.
        val hintText = when {
            hits.isEmpty() -> "没有匹配条目，试试更短的词"
            hits.size >= 50 -> "命中 ${hits.size} 条 · 仅显示前 50 条"
            else -> "命中 ${hits.size} 条"
        }
        Text(
            text = hintText,
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
            modifier = Modifier.padding(top = FsTheme.space.xs),
        )

        Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.xs)) {
            // Each hit gets its own row in a plain Column, and tapping a row puts that entry into
            // detail.
            hits.forEach { entry ->
                LiteratureRow(entry = entry, onClick = { detail = entry })
            }
        }
    }

    // Sitting outside the three branches, the sheet shows whenever detail is non-null, even during
    // loading or error. Dismissing it clears detail.
    detail?.let { entry ->
        LiteratureDetailSheet(entry = entry, onDismiss = { detail = null })
    }
}

@Composable
private fun LiteratureRow(entry: LiteratureEntry, onClick: () -> Unit) {
    // Clickable comes before padding, so the touch area includes the vertical padding.
    Column(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 6.dp),
    ) {
        Text(
            text = entry.title,
            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
            color = FsTheme.colors.ink,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // A blank source falls back to the public-domain label.
        Text(
            text = entry.source.ifBlank { "公版原文" },
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 2.dp),
        )
        Text(
            text = entry.brief,
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 2.dp),
        )
    }
}

@Composable
private fun LiteratureDetailSheet(entry: LiteratureEntry, onDismiss: () -> Unit) {
    // Visible is always true here, because the caller decides whether the sheet exists by whether
    // detail is null.
    FsBottomSheet(visible = true, onDismiss = onDismiss, title = entry.title) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The source chip appears only for a non-blank source, while the public-domain chip is
            // always shown.
            if (entry.source.isNotBlank()) FsChip(text = entry.source, tone = FsTone.Neutral, compact = true)
            FsChip(text = "公版原文", tone = FsTone.Jade, compact = true)
        }
        Row(
            modifier = Modifier.padding(top = FsTheme.space.sm),
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = entry.text,
                style = FsTheme.type.bodySm,
                color = FsTheme.colors.ink,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // This disclaimer follows every entry's text.
        Text(
            text = "以上为公版文献原文照录，仅供学习与对照，不构成诊断或治疗建议。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
            modifier = Modifier.padding(top = FsTheme.space.sm),
        )
    }
}
