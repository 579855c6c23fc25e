/*
 * Two stateless composables for self-reported evidence. One is a card that lists evidence items
 * lacking data and passes a tapped item to a callback. The other is a dialog that edits a
 * free-text report for one target item. Neither keeps the selected item or the text itself, so the
 * caller holds both and decides what confirm and dismiss do.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.model.EvidenceItem

/** A3.1 自报补充：列出暂无数据的证据项，供用户以自述补充。 */
@Composable
fun A31SelfReportSection(selfReportGaps: List<EvidenceItem>, onReport: (EvidenceItem) -> Unit) {
    // An empty list emits nothing at all: no card, chip or note.
    if (selfReportGaps.isNotEmpty()) {
        FsSectionCard(
            title = "自报补充",
            trailing = { FsStatusChip("${selfReportGaps.size} 项暂无数据", FsTone.Gold) },
        ) {
            // Rows follow list order, so duplicate items give duplicate rows, and the chip counts
            // them (three items show "3 项暂无数据").
            selfReportGaps.forEach { item ->
                // 缓存点击回调，避免每次重组生成新实例。
                val rowClick = remember(onReport, item) { { onReport(item) } }
                FsListRow(
                    title = item.label,
                    subtitle = "自报证据 · 提交后标注未经专业核实，只影响依赖它的判断",
                    trailing = { Text("补充") },
                    onClick = rowClick,
                )
            }
            // The note sits after all rows inside the card.
            Text(
                "缺什么只影响依赖它的判断，不会自动判为正常；设备类证据请到测量页补采。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
        }
    }
}

/**
 * The caller must feed each onTextChange value back as text, or typing will not show.
 */
@Composable
fun A31SelfReportDialog(
    target: EvidenceItem,
    text: String,
    onTextChange: (String) -> Unit,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Submit is enabled only for non-blank text, so "" or "   " disable it and " a" enables it.
    // Tapping outside and Cancel both call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm, enabled = text.isNotBlank()) { Text("提交") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text("补充：${target.label}") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
                Text(
                    "按你的自述记为「自报证据」，不替代检查或诊断；依据仍标为自报，未经专业核实。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                )
                // minLines keeps the field at least two lines tall even when it is empty.
                OutlinedTextField(
                    value = text,
                    onValueChange = onTextChange,
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("简要描述你的情况") },
                    minLines = 2,
                )
            }
        },
    )
}
