/*
 * Helpers for the home screen that average samples, map escalation levels and task statuses to
 * labels, colours and sort ranks, and draw small text rows. HeroTrend uses a fixed white palette,
 * while VerdictReasonRow and RuleLine take their colours and type from FsTheme. taskStatusView is
 * marked @Composable, so it can only be called during composition, unlike the plain rank and label
 * mappers.
 */
package com.vellenex.app.ui.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSparkline
import com.vellenex.app.data.content.MetricReference
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.domain.SampleEntity
import com.vellenex.app.domain.clinical.Escalation
import com.vellenex.app.ui.health.MiniReferenceBar

import java.util.Locale

// Converts a duration in minutes to a one-decimal hours string.
fun fmtHours(minutes: Double): String = String.format(Locale.CHINA, "%.1f h", minutes / 60.0)

/**
 * An empty list returns 0.0 rather than dividing zero by zero, which would give NaN. Example:
 * values 2, 4 and 9 sum to 15, and 15 / 3 gives 5.0.
 */
fun avgOf(points: List<SampleEntity>): Double =
    if (points.isEmpty()) 0.0 else points.sumOf { it.value } / points.size

/**
 * The when is exhaustive over the enum with no else branch, so adding a Level will not compile
 * until it is given a label here.
 */
fun escalationLabel(level: Escalation.Level): String = when (level) {
    Escalation.Level.P0 -> "需立即就医"
    Escalation.Level.P1 -> "需尽快就医"
    Escalation.Level.P2 -> "需关注"
    Escalation.Level.P3 -> "可继续观察"
}

@Composable
fun HeroTrend(label: String, values: List<Float>, modifier: Modifier = Modifier) {
    Column(modifier = modifier) {
        Text(
            label,
            color = Color.White.copy(alpha = 0.58f),
            style = FsTheme.type.captionXs,
        )
        // With zero or one value, a dimmer placeholder text is shown in place of the sparkline,
        // under the same caption.
        if (values.size >= 2) {
            FsSparkline(
                values = values,
                modifier = Modifier.fillMaxWidth().height(24.dp).padding(top = 4.dp),
                color = Color.White.copy(alpha = 0.78f),
            )
        } else {
            Text(
                text = "记录不足",
                modifier = Modifier.padding(top = 4.dp),
                color = Color.White.copy(alpha = 0.40f),
                style = FsTheme.type.captionXs,
            )
        }
    }
}

// Sort order for tasks: pending first, finished last.
fun taskStatusRank(status: TaskStatus): Int = when (status) {
    TaskStatus.Todo -> 0
    TaskStatus.Waiting -> 1
    TaskStatus.Blocked, TaskStatus.Unknown -> 2
    TaskStatus.Skipped -> 3
    TaskStatus.Done -> 4
}

@Composable
fun taskStatusView(status: TaskStatus): Pair<String, Color> = when (status) {
    TaskStatus.Todo -> "待执行" to FsTheme.colors.inkA(0.45f)
    TaskStatus.Waiting -> "等待" to FsTheme.colors.goldDeep
    TaskStatus.Blocked -> "受阻" to FsTheme.colors.risk
    TaskStatus.Unknown -> "状态待确认" to FsTheme.colors.risk
    TaskStatus.Skipped -> "已跳过" to FsTheme.colors.inkA(0.45f)
    TaskStatus.Done -> "已完成" to FsTheme.colors.brand
}

@Composable
fun VerdictReasonRow(
    label: String,
    value: String,
    detail: String,
    reference: MetricReference? = null,
) {
    // The label and value columns have fixed widths of 64dp and 72dp, so longer text wraps inside
    // them. The detail column takes the rest of the width through weight(1f).
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label,
            modifier = Modifier.width(64.dp),
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
        Text(
            text = value,
            modifier = Modifier.width(72.dp),
            color = FsTheme.colors.ink,
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
        )
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = detail,
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs.copy(lineHeight = 17.sp),
            )
            // The reference bar is drawn only when a reference is given and it has at least one
            // row, so a null or empty reference leaves the detail text alone.
            if (reference != null && reference.rows.isNotEmpty()) {
                Spacer(Modifier.height(4.dp))
                MiniReferenceBar(reference, Modifier.fillMaxWidth())
            }
        }
    }
}

@Composable
fun RuleLine(title: String, body: String) {
    Column {
        Text(
            title,
            color = FsTheme.colors.inkA(0.8f),
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
        )
        Text(
            body,
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
        )
    }
}
