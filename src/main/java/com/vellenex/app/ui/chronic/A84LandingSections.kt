/*
 * Composable section cards for a chronic-care landing screen. The foundation card and the stage
 * bar read SleepFoundationRegistry and SteadyStages directly each time they compose, so they take
 * no state as parameters. The foundation card turns the registry status into a chip tone and
 * reuses the shared sleepSummarySection lambda as its body. The stage bar turns a stage string
 * into an index that colours a row of segments. The tracking card renders only when there is
 * headline or note text, and it hands its two button callbacks straight to the caller.
 */
package com.vellenex.app.ui.chronic

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.domain.theory.SteadyStages

/** Sleep homeostasis foundation status card; opens the review on click. */
@Composable
fun A84FoundationGateSection(onOpenReview: () -> Unit) {
    // The when expression maps the registry status to a tone: Green to Jade, Yellow to Gold, Red
    // to Risk, and Unknown to Neutral.
    val tone = when (SleepFoundationRegistry.status) {
        SleepFoundationRegistry.FoundationStatus.Green -> FsTone.Jade
        SleepFoundationRegistry.FoundationStatus.Yellow -> FsTone.Gold
        SleepFoundationRegistry.FoundationStatus.Red -> FsTone.Risk
        SleepFoundationRegistry.FoundationStatus.Unknown -> FsTone.Neutral
    }
    // Because onClick is set on the card, a tap anywhere on it calls onOpenReview, including taps
    // on the summary lines.
    FsSectionCard(
        title = "睡眠稳态基础",
        action = { FsChip(SleepFoundationRegistry.statusLabel, tone = tone, compact = true) },
        onClick = onOpenReview,
        content = sleepSummarySection,
    )
}

/**
 * This top-level ColumnScope lambda reads the registry summary each time it composes. Its second
 * caption is dimmer than the first, at alpha 0.4 against 0.65.
 */
internal val sleepSummarySection: @Composable ColumnScope.() -> Unit = {
  Text(
      text = SleepFoundationRegistry.summary,
      color = FsTheme.colors.inkA(0.65f),
      style = FsTheme.type.captionXs,
  )
  Text(
      text = "基础达标只表示可以讨论疾病处方加量，不等于疾病好转 · 查看复盘",
      modifier = Modifier.padding(top = 6.dp),
      color = FsTheme.colors.inkA(0.4f),
      style = FsTheme.type.captionXs,
  )
}

@Composable
fun A84SixStageSection(stage: String) {
    // A stage that yields a negative index, such as -1, is clamped to 0, so the first segment is
    // highlighted instead of none.
    val index = SteadyStages.indexOf(stage).coerceAtLeast(0)
    // The normalized stage text comes first. If it is blank, the label at the index is used, and
    // an index past the end of labels falls back to the fixed placeholder.
    val label = SteadyStages.normalize(stage).ifBlank { SteadyStages.labels.getOrElse(index) { "本阶段" } }
    FsSectionCard(
        title = "当前阶段",
        action = { Text(label, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f)) },
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            // There is one equal-weight column per label, so every segment has the same width
            // whatever the number of stages.
            SteadyStages.labels.forEachIndexed { i, lab ->
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(6.dp)
                            .clip(RoundedCornerShape(999.dp))
                            .background(
                                when {
                                    // Segments before the current one use brand, the current one
                                    // uses goldDeep, and later ones are faint. For example, with
                                    // index 2, segments 0 and 1 are brand, segment 2 is gold and
                                    // the rest are faint.
                                    i < index -> FsTheme.colors.brand
                                    i == index -> FsTheme.colors.goldDeep
                                    else -> FsTheme.colors.inkA(0.08f)
                                },
                            ),
                    )
                    // Only the first two characters of each label are shown, which keeps the
                    // narrow columns on one line.
                    Text(
                        lab.take(2),
                        modifier = Modifier.padding(top = 4.dp),
                        style = FsTheme.type.captionXs.copy(
                            fontWeight = if (i == index) FontWeight.SemiBold else FontWeight.Normal,
                        ),
                        color = if (i == index) FsTheme.colors.goldDeep else FsTheme.colors.inkA(0.4f),
                    )
                }
            }
        }
        Text(
            "环形只表示位置，不合成逆转或健康总分。",
            modifier = Modifier.padding(top = 8.dp),
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.4f),
        )
    }
}

/** Tracking summary card; not shown when both headline and note are blank. */
@Composable
fun A84TrackingSummarySection(
    headline: String?,
    note: String?,
    sharedObjectiveLinked: Boolean = false,
    onOpenTracking: () -> Unit,
    onOpenPlan: () -> Unit,
) {
    // Nothing is emitted when both texts are null or blank. For example, headline "" with note
    // null returns before the card is drawn.
    if (headline.isNullOrBlank() && note.isNullOrBlank()) return
    FsSectionCard(
        title = "改善跟踪汇总",
    ) {
        // The headline line is drawn only when headline is non-null. The note line below is always
        // drawn.
        headline?.let {
            Text(it, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.inkA(0.8f))
        }
        // A null note falls back to the fixed explanatory caption. A blank but non-null note is
        // shown as it is.
        Text(
            note ?: "来自批准路径的观察期与目标区间，详见跟踪页。",
            modifier = Modifier.padding(top = 4.dp),
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.55f),
        )
        // The extra caption is drawn only when the flag is set, and the flag defaults to false.
        if (sharedObjectiveLinked) {
            Text(
                "多病种时共享条目已合并计数，不重复打卡。",
                modifier = Modifier.padding(top = 4.dp),
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.4f),
            )
        }
        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            verticalAlignment = Alignment.Top,
        ) {
            // Both buttons take weight 1f, so they split the row width equally.
            FsButtonGhost("跟踪详情", onOpenTracking, Modifier.weight(1f))
            FsButtonGhost("管理方案", onOpenPlan, Modifier.weight(1f))
        }
    }
}
