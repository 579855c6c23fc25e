/*
 * Builds a five-tile profile card from per-key sample time series and self-reported evidence.
 * FiveDimCard filters and sorts each series, takes the latest value and, for sleep, a trend note,
 * then packs the values into FiveDimUi tiles. It lays those tiles out in a two-column grid inside
 * FsSectionCard, whose trailing link calls onOpenOnboarding. FiveDimTile renders each tile, and
 * its styling changes with the available flag.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.model.EvidenceItem
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.domain.SampleEntity
import java.util.Locale
import kotlin.math.abs

/*
 * 五维轮廓卡
 *
 * 睡眠 / 恢复 / 代谢 / 心肺 / 体感 五格，缺失显式「暂无数据」，附补齐资料入口。
 * 睡眠 / 恢复 / 心肺为戒指按设备推算、仅趋势参考。
 * 从 SampleEntity 时间序列与自报证据推导。
 */

@Composable
internal fun FiveDimCard(
    live: Map<String, List<SampleEntity>>,
    evidence: List<EvidenceItem>,
    mac: String?,
    onOpenOnboarding: () -> Unit,
) {
    // Keeps only samples for the given device (any device when mac is null) whose value is above
    // zero, so zeros never become a shown reading. Sorts them oldest first, so lastOrNull is the
    // newest sample and takeLast takes the latest ones.
    fun points(key: String): List<SampleEntity> = (live[key].orEmpty())
        .filter { mac == null || it.mac.equals(mac, ignoreCase = true) }
        .filter { it.value > 0.0 }
        .sortedBy { it.observedAtMillis }

    // A missing key gives an empty list, and that dimension's tile is marked unavailable.
    val sleepDaily = points("sleep_summary")
    val hrv = points("hrv")
    val glucose = points("bg")
    val spo2 = points("spo2")
    val hr = points("hr")

    // Averages the newest three nightly values. With fewer than three it is 0.0, but the note only
    // uses it once six exist.
    val sleepRecentAvg = if (sleepDaily.size >= 3) sleepDaily.takeLast(3).sumOf { it.value } / 3 else 0.0
    // dropLast(3).takeLast(3) picks the three nights just before the newest three, for example the
    // 4th to 6th newest out of eight.
    val sleepPriorAvg = if (sleepDaily.size >= 6) sleepDaily.dropLast(3).takeLast(3).sumOf { it.value } / 3 else 0.0
    // toInt truncates toward zero. With a recent average of 430 and a prior average of 410 this
    // gives +20, and with -0.9 it gives 0, shown as "+0".
    val sleepDiff = (sleepRecentAvg - sleepPriorAvg).toInt()

    // 体感：自报证据里挑首个可用且标签含「白天 / 精力 / 疲乏」的一项展示。
    val energy = evidence.firstOrNull { it.status == EvidenceStatus.Available && (it.label.contains("白天") || it.label.contains("精力") || it.label.contains("疲乏")) }

    // The order of this list is the on-screen order: sleep and recovery, metabolism and
    // cardiopulmonary, then feeling alone on the last row.
    val tiles = listOf(
        FiveDimUi(
            "睡眠",
            value = sleepDaily.lastOrNull()?.let { fmtDimHours(it.value) } ?: "—",
            unit = "h",
            note = if (sleepDaily.size >= 6) {
                "近 3 晚较前 3 晚 ${if (sleepDiff >= 0) "+" else "−"}${abs(sleepDiff)} 分钟"
            } else {
                "夜间记录不足 · 不推测"
            },
            available = sleepDaily.isNotEmpty(),
        ),
        FiveDimUi(
            "恢复",
            value = hrv.lastOrNull()?.value?.toInt()?.toString() ?: "—",
            unit = "ms",
            note = hr.lastOrNull()?.let { "夜间 RMSSD · 静息心率 ${it.value.toInt()} bpm" } ?: "夜间 RMSSD · 按设备推算",
            available = hrv.isNotEmpty(),
        ),
        FiveDimUi(
            "代谢",
            value = glucose.lastOrNull()?.value?.let { "%.1f".format(Locale.CHINA, it) } ?: "—",
            unit = if (glucose.isNotEmpty()) "mmol/L" else "",
            note = if (glucose.isEmpty()) "暂无数据 · 不补 0" else "末次设备记录",
            available = glucose.isNotEmpty(),
        ),
        FiveDimUi(
            "心肺",
            value = spo2.lastOrNull()?.value?.toInt()?.toString() ?: "—",
            unit = if (spo2.isNotEmpty()) "%" else "",
            note = hr.lastOrNull()?.let { "夜间血氧 · 静息心率 ${it.value.toInt()} bpm" } ?: "夜间血氧 · 按设备推算",
            available = spo2.isNotEmpty(),
        ),
        FiveDimUi(
            "体感",
            value = energy?.let { "自报" } ?: "—",
            unit = "",
            note = energy?.value ?: "暂无数据 · 没有可用记录",
            available = energy != null,
        ),
    )

    // The trailing text is the only tap target in the card, and it just forwards to
    // onOpenOnboarding.
    FsSectionCard(
        title = "五维轮廓",
        trailing = {
            Text(
                text = "补齐资料",
                modifier = Modifier
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .clickable { onOpenOnboarding() }
                    .padding(horizontal = 4.dp, vertical = 2.dp),
                color = FsTheme.colors.brand,
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
            )
        },
    ) {
        // 五格两列并排（2 / 2 / 1）；末行单格补 Spacer 保持网格对齐。
        tiles.chunked(2).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                verticalAlignment = Alignment.Top,
            ) {
                // Weight 1f gives each tile half the row width.
                row.forEach { tile ->
                    Box(modifier = Modifier.weight(1f)) { FiveDimTile(tile) }
                }
                // Without this spacer, the single fifth tile would stretch across the whole row.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
            // This gap also follows the last row, so it separates the grid from the footnote text.
            Spacer(Modifier.height(8.dp))
        }
        Text(
            text = "个人纵向 · 近 7 天。睡眠 / 恢复 / 心肺为戒指按设备推算，仅趋势参考；体感为自报；缺失维度不补 0，也不跨人比较。",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}

/**
 * Draws one tile from its FiveDimUi. Available tiles get the brand tint and full-ink values, while
 * unavailable ones get the alternate card colour and faded values.
 */
@Composable
private fun FiveDimTile(ui: FiveDimUi) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(if (ui.available) FsTheme.colors.brandTint else FsTheme.colors.cardAlt)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        // Header row with the label at the start and, when data is missing, a faded marker at the
        // end.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                ui.label,
                color = FsTheme.colors.inkA(0.8f),
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
            )
            // The weighted spacer pushes the missing-data marker to the right edge.
            Spacer(Modifier.weight(1f))
            if (!ui.available) {
                Text("暂无数据", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
            }
        }
        // 数值与单位底部对齐。
        Row(verticalAlignment = Alignment.Bottom) {
            // Missing dimensions show "—" here.
            Text(
                ui.value,
                color = if (ui.available) FsTheme.colors.ink else FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.SemiBold),
            )
            // Metabolism and cardiopulmonary pass an empty unit when they have no data, so no
            // dangling unit appears after "—". Sleep always passes "h".
            if (ui.unit.isNotBlank()) {
                Spacer(Modifier.width(4.dp))
                Text(ui.unit, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
            }
        }
        // The note line holds the trend, source, or reason text built in FiveDimCard.
        Text(ui.note, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
    }
}

/**
 * Converts minutes to hours with one decimal, so 450 minutes gives "7.5". Locale.CHINA keeps the
 * decimal point as ".".
 */
private fun fmtDimHours(minutes: Double): String = "%.1f".format(Locale.CHINA, minutes / 60.0)
