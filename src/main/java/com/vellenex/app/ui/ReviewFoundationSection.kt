/*
 * Renders a two-column comparison card for a review. The left column shows sleep-foundation
 * content from SleepFoundationRegistry, and the right column shows the disease pathway's
 * required-record counts, device days and data coverage from the stats and report. Below the
 * columns, a notice combines per-source dimension counts, a rounded coverage percentage and the
 * report's confounders, and two fixed captions follow. FsFoundationMetricList is composed after
 * the card as a separate block.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.ReviewStats
import com.vellenex.app.data.journey.pathwayNameOf
import com.vellenex.app.data.model.ReviewReport
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.ui.prescriptions.FsFoundationMetricList
import kotlin.math.roundToInt

internal val foundationFactorsLabel: @Composable () -> Unit = {
    Text(
        "执行 / 结果 / 资料完整度 / 其他影响因素",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.45f)
    )
}

/**
 * The days value is shown against a fixed 7. The pathway is displayed through pathwayNameOf.
 */
@Composable
fun ReviewFoundationSection(
    data: ReviewReport,
    stats: ReviewStats,
    days: Int,
    pathway: String,
) {
    // Both the dimension list and its tally are read from the registry on every composition.
    val dims = SleepFoundationRegistry.dimensions
    // eachCount maps each source to its number of dimensions. A source with no dimensions is
    // absent from the map, which is why the later lookups default to 0. For example, the sources
    // [Device, Device, Mixed] give {Device=2, Mixed=1}, and SelfReported reads 0.
    val counts = dims.groupingBy { it.source }.eachCount()
    // The trailing slot is passed an empty lambda. Everything from the introduction text to the
    // last caption, including the notice that joins confounders with "；" and substitutes a
    // placeholder when they are blank, sits inside the named content lambda.
    FsSectionCard(
        title = "\u57fa\u7840 vs \u75be\u75c5\uff08\u5206\u5217\u8bc4\u4f30\uff09",
        trailing = {},
        content = {
            Text(
                "\u7761\u7720\u57fa\u7840\u4e0e\u75be\u75c5\u8def\u5f84\u5206\u5f00\u8bc4\u4f30\uff1a\u57fa\u7840\u770b\u8fc7\u7a0b\u6267\u884c\u4e0e\u7761\u7720\u89c2\u5bdf\uff0c\u75be\u75c5\u770b\u81ea\u8eab\u8fc7\u7a0b\u4e0e\u7ed3\u679c\uff1b\u4e24\u7ec4\u4e0d\u5408\u6210\u603b\u5206\uff0c\u4e5f\u4e0d\u4e92\u76f8\u66ff\u4ee3\u3002",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f)
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                verticalAlignment = Alignment.Top
            ) {
                // ====== 基础稳态 ======
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(FsTheme.shape.card))
                        .background(FsTheme.colors.brandSoft.copy(alpha = 0.55f))
                        .padding(FsTheme.space.md),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // The chip and its label sit on one centred row at the top of the foundation
                    // column.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        FsChip("\u57fa\u7840", tone = com.vellenex.app.core.ui.FsTone.Jade, selected = true)
                        Text(
                            "\u7761\u7720\u7a33\u6001",
                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                            color = FsTheme.colors.inkA(0.8f)
                        )
                    }
                    Text(
                        SleepFoundationRegistry.statusLabel,
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.45f)
                    )
                    // Only the first three outcome metrics are shown. A shorter list shows all of
                    // its entries.
                    SleepFoundationRegistry.outcomeMetrics.take(3).forEach { m ->
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(FsTheme.shape.chip))
                                .background(FsTheme.colors.card.copy(alpha = 0.7f))
                                .padding(horizontal = 8.dp, vertical = 8.dp)
                        ) {
                            // Each metric block stacks its label, its process text, its outcome
                            // text and its note, with decreasing ink alpha.
                            Text(
                                m.label,
                                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                                color = FsTheme.colors.inkA(0.8f)
                            )
                            Text(
                                "\u8fc7\u7a0b\uff1a${m.process}",
                                style = FsTheme.type.captionXs,
                                color = FsTheme.colors.inkA(0.65f)
                            )
                            Text(
                                "\u7ed3\u679c\uff1a${m.outcome}",
                                style = FsTheme.type.captionXs,
                                color = FsTheme.colors.inkA(0.65f)
                            )
                            Text(
                                m.note,
                                style = FsTheme.type.captionXs,
                                color = FsTheme.colors.inkA(0.45f)
                            )
                        }
                    }
                }
                // Both columns take weight(1f), so they split the row width equally. This column
                // uses the gold tint where the first uses the brand tint.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(FsTheme.shape.card))
                        .background(FsTheme.colors.goldSoft.copy(alpha = 0.5f))
                        .padding(FsTheme.space.md),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        FsChip("\u75be\u75c5", tone = com.vellenex.app.core.ui.FsTone.Gold, selected = true)
                        Text(
                            com.vellenex.app.data.journey.pathwayNameOf(pathway),
                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                            color = FsTheme.colors.inkA(0.8f)
                        )
                    }
                    Text(
                        "\u8fc7\u7a0b\u4e0e\u7ed3\u679c\u5206\u5217",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.45f)
                    )
                    // The process line shows done over total required records and then the skipped
                    // count, for example 4/6 with 1 skipped.
                    Text(
                        "\u8fc7\u7a0b\uff1a\u5fc5\u505a ${stats.requiredDone}/${stats.requiredTotal} · 跳过 ${stats.requiredSkipped}",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.65f)
                    )
                    // The days value is again shown against a fixed denominator of 7.
                    Text(
                        "\u7ed3\u679c\uff1a\u8bbe\u5907\u8d44\u6599\u5b8c\u6574\u5ea6 $days/7 \u5929",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.65f)
                    )
                    // The percentage is rounded, but the suffix tests the raw coverage, so 0.49
                    // shows 49% with the suffix and 0.5 shows 50% without it.
                    Text(
                        "\u8d44\u6599\u5b8c\u6574\u5ea6 ${
                            (data.dataCoverage * 100).roundToInt()
                        }%" + if (data.dataCoverage < 0.5) " · \u6570\u636e\u4e0d\u8db3" else "",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.45f)
                    )
                }
            }
            val device = counts[SleepFoundationRegistry.FoundationSource.Device] ?: 0
            val mixed = counts[SleepFoundationRegistry.FoundationSource.Mixed] ?: 0
            val selfReported = counts[SleepFoundationRegistry.FoundationSource.SelfReported] ?: 0
            val professional = counts[SleepFoundationRegistry.FoundationSource.Professional] ?: 0
            val coverage = (data.dataCoverage * 100).roundToInt()
            val confounders = data.confounders.joinToString("\uff1b")
            FsNoticeBar(
                "\u8d44\u6599\u5b8c\u6574\u5ea6\uff1a\u8bbe\u5907 $device \u00b7 \u8bbe\u5907+\u81ea\u62a5 $mixed \u00b7 \u81ea\u62a5 $selfReported \u00b7 \u4e13\u4e1a $professional\uff1b\u75be\u75c5\u8d44\u6599\u5b8c\u6574\u5ea6 $coverage%\u3002 \u53ef\u80fd\u5f71\u54cd\u7ed3\u679c\u7684\u5176\u4ed6\u56e0\u7d20\uff1a${confounders.ifBlank { "\u65e0\u8bb0\u5f55" }}\u3002\u53ea\u5448\u73b0\u89c2\u5bdf\u5173\u8054\uff0c\u4e0d\u63a8\u65ad\u56e0\u679c\u3002",
                FsTone.Gold
            )
            Text(
                "\u4e0d\u5408\u6210\u603b\u5206\uff1b\u4e0d\u628a\u57fa\u7840\u6539\u5584\u539f\u56e0\u4e3a\u75be\u75c5\u597d\u8f6c\uff0c\u4e5f\u4e0d\u56e0\u75be\u75c5\u6539\u5584\u53cd\u63a8\u57fa\u7840\u5df2\u8fbe\u6807\u3002" +
                    SleepFoundationRegistry.foundationBoundary,
                style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                color = FsTheme.colors.inkA(0.45f)
            )
            Text(
                "\u53ea\u8bfb\u672c\u673a\u6837\u672c \u00b7 \u4e0d\u66ff\u4ee3\u8bca\u65ad",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f)
            )
        }
    )

    // The metric list is composed after the section card, outside it, and takes no input from this
    // function's parameters.
    FsFoundationMetricList()

}
