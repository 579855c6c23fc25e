/*
 * Renders a card where the user taps one of the SenseTone states to log how a subject feels, then
 * shows that subject's most recent entries. The store is attached once, its item list is observed
 * as state, and the list is narrowed to this subjectId, newest first, at most three. The first of
 * those becomes the headline line and the rest are shown as bullets beneath it. Each tap adds an
 * entry and shows a toast, and the card only shows a compare button when the caller supplies a
 * callback.
 */
package com.vellenex.app.ui.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.care.SenseFeedbackStore
import com.vellenex.app.data.care.SenseTone

/**
 * 体感记录：用户随手点选一种体感状态，本地留痕，事后和设备指标对照复盘。
 *
 * 主观信号与设备指标分开看，不能被理解成效果承诺或医学结论。
 */
@Composable
fun EfficacySenseSection(subjectId: String, onCompare: (() -> Unit)? = null) {
    val ctx = LocalContext.current
    val toast = LocalFsToast.current
    // Keyed on Unit, so attach runs once when the section enters composition and not on each
    // recomposition, nor when subjectId changes.
    LaunchedEffect(Unit) { SenseFeedbackStore.attach(ctx) }

    // Observing the store's items as state makes a new entry from a chip tap recompose this
    // section, so the list updates without a manual refresh.
    val all by SenseFeedbackStore.items.collectAsState()
    // Example: entries for this subject at times 10, 40, 20, 50 and 30 become 50, 40, 30. With no
    // entries, latest is null and the placeholder text is shown.
    val mine = all.filter { it.subjectId == subjectId }.sortedByDescending { it.atMillis }.take(3)
    val latest = mine.firstOrNull()
    val fmt = java.text.SimpleDateFormat("M/d HH:mm", java.util.Locale.CHINA)

    FsSectionCard("疗效体感（自我观察）") {
        Text(
            "主观体感与设备指标分开看：体感帮助沟通与复盘，不构成疗效承诺或医学结论。",
            color = FsTheme.colors.inkA(0.55f),
            style = FsTheme.type.captionXs,
        )

        // 每种状态一个选项。点选即记一条留痕；只记标签不落 note
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            SenseTone.entries.forEach { tone ->
                val chipTone = when (tone) {
                    SenseTone.Better -> FsTone.Jade
                    SenseTone.Same -> FsTone.Neutral
                    SenseTone.Worse -> FsTone.Gold
                }
                FsChip(tone.label, chipTone, {
                    SenseFeedbackStore.add(ctx, subjectId, tone)
                    toast("已记录「${tone.label}」· 自我观察")
                })
            }
        }

        // 最近一条外显
        if (latest != null) {
            val line = buildString {
                append("最近：").append(latest.tone.label).append(" · ")
                append(fmt.format(java.util.Date(latest.atMillis)))
                // The note is appended only when non-blank.
                if (latest.note.isNotBlank()) append(" · ").append(latest.note)
            }
            Text(
                line,
                color = FsTheme.colors.inkA(0.8f),
                style = FsTheme.type.captionXs.copy(fontWeight = androidx.compose.ui.text.font.FontWeight.Medium),
                modifier = Modifier.padding(top = 8.dp),
            )
        } else {
            Text(
                "尚未记录体感。复盘或改善跟踪时可点选上方三种状态。",
                color = FsTheme.colors.inkA(0.5f),
                style = FsTheme.type.captionXs,
                modifier = Modifier.padding(top = 8.dp),
            )
        }

        // 较早的记录（连同最近一条最多 3 条）
        if (mine.size > 1) {
            Column(modifier = Modifier.padding(top = 4.dp)) {
                // drop(1) skips the headline entry, so at most two older lines appear, each
                // without its note.
                mine.drop(1).forEach { f ->
                    Text(
                        "· ${f.tone.label} · ${fmt.format(java.util.Date(f.atMillis))}",
                        color = FsTheme.colors.inkA(0.45f),
                        style = FsTheme.type.captionXs,
                    )
                }
            }
        }

        if (onCompare != null) {
            FsButtonGhost(
                "对照设备指标 · 改善跟踪 ›",
                onCompare,
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
            )
        }
    }
}
