/*
 * Renders two labelled section cards for the recommendation screen from plain values the caller
 * passes in. The match-basis section turns counts and labels into three label/value rows
 * (interpretation, pending items, baseline) and adds a footnote. The excluded section lists three
 * fixed items, each with a numbered circular badge. Neither keeps state, and the row strings are
 * rebuilt whenever the section recomposes.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsSectionCard

/**
 * fiveActionCount is shown against a fixed denominator of 5 and deviceDays against 7; neither is
 * clamped, so larger values print as given.
 */
@Composable
fun A47MatchBasisSection(
    evidenceCount: Int,
    fiveActionCount: Int,
    stabilityStatusLabel: String,
    missingRequiredLabels: List<String>,
    deviceDays: Int,
    recordCount: Int,
) {
    FsGroupLabel(title = "匹配依据", sub = "可查看")
    FsSectionCard {
        val rows = buildList {
            add("解读" to "可用证据 $evidenceCount 项 · 五类动作已建立 $fiveActionCount/5 · 稳态 $stabilityStatusLabel")
            // Only the first three missing labels are joined, with the total count appended:
            // labels a to e give a、b、c（共 5 项）, while an empty list yields the fixed covered
            // message.
            add(
                "待补项" to if (missingRequiredLabels.isEmpty()) {
                    "必需证据最小集已覆盖，暂无新增待补项"
                } else {
                    "${missingRequiredLabels.take(3).joinToString("、") { it }}（共 ${missingRequiredLabels.size} 项）"
                },
            )
            // A deviceDays of zero or below takes the no-baseline message, which also hides
            // recordCount; deviceDays 3 with recordCount 12 reads 近 7 天设备 3/7 天、12 条记录.
            add(
                "基线" to if (deviceDays > 0) {
                    "近 7 天设备 $deviceDays/7 天、$recordCount 条记录"
                } else {
                    "尚无设备基线记录，不生成趋势结论"
                },
            )
        }
        rows.forEach { (label, value) ->
            Row(
                modifier = Modifier.padding(vertical = 4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A fixed 70dp label width lines the value column up across all three rows.
                Text(
                    text = label,
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                    modifier = Modifier.width(70.dp),
                )
                // weight(1f) gives the value the rest of the row width, so long text wraps instead
                // of overflowing the card.
                Text(
                    text = value,
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.8f),
                    modifier = Modifier.weight(1f),
                )
            }
        }
        Text(
            text = "依据说明：解读 / 待补项 / 基线分别引用本机记录与设备记录，可逐条查看。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
            modifier = Modifier.padding(top = FsTheme.space.xs),
        )
    }
}

@Composable
fun A47ExcludedSection() {
    FsGroupLabel(title = "不进入推荐的内容", sub = "边界")
    FsSectionCard {
        val excludedItems = listOf(
            "未标注医院的单据",
            "没有规则支撑的建议",
            "AI 不会把外部摘要当照护结论",
        )
        // The badge number is the zero-based index plus one, so the three items show 1, 2 and 3.
        excludedItems.forEachIndexed { index, item ->
            Row(
                modifier = Modifier.padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(22.dp)
                        .clip(CircleShape)
                        .background(FsTheme.colors.bgDeep),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "${index + 1}",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.teal,
                    )
                }
                Text(
                    text = item,
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.72f),
                    modifier = Modifier.padding(start = 8.dp),
                )
            }
        }
    }
}
