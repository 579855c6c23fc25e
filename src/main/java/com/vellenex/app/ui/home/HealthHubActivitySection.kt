/*
 * Renders the home screen's today-activity card from an optional ring summary and an optional step
 * count taken from records. The summary takes precedence: when it is present, its steps, distance
 * and calories are shown; otherwise only the record steps appear and distance and calories show a
 * dash. With neither, a prompt to connect and sync replaces the figures. The trailing caption and
 * the footer note both name the source the numbers came from.
 */
package com.vellenex.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.domain.DailyActivity
import java.util.Locale

/** 今日活动卡：[activity] = 戒指汇总；[stepsToday] = 仅由记录得出的步数。缺值显示 "—"，不估算。 */
@Composable
internal fun HealthHubActivitySection(activity: DailyActivity?, stepsToday: Int?) {
    FsSectionCard(
        title = "今日活动",
        trailing = {
            Text(
                if (activity != null) "戒指汇总" else if (stepsToday != null) "戒指记录" else "未同步",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        },
    ) {
        // When a summary exists, its steps are used and stepsToday is ignored.
        val steps = if (activity != null) activity.steps else stepsToday
        if (steps == null) {
            Text(
                "连接戒指并同步后，这里会显示今天的步数、距离和消耗。",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
        } else {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
                // The value is divided by 1000 for the kilometre label and printed with a US
                // locale so the decimal mark is a dot, e.g. 3456 gives "3.46".
                val distance = activity?.distanceM?.let { String.format(Locale.US, "%.2f", it / 1000.0) } ?: "—"
                val calories = activity?.caloriesKcal?.let { String.format(Locale.US, "%.1f", it) } ?: "—"
                // Each triple becomes a column with weight 1, so the three figures split the row
                // width evenly.
                listOf(Triple("步数", steps.toString(), "步"), Triple("距离", distance, "公里"), Triple("卡路里", calories, "千卡"))
                    .forEach { (label, value, unit) ->
                        Column(modifier = Modifier.weight(1f)) {
                            Text(label, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                            Text(value, color = FsTheme.colors.ink, style = FsTheme.type.headingSm)
                            Text(unit, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                        }
                    }
            }
            // The footer note is chosen by the same check as the caption, so it matches the source
            // of the figures above.
            val source = if (activity != null) "由戒指每 30 分钟汇总一次；消耗用戒指的估算值。" else "步数由今天戒指的记录累计；距离和消耗等戒指汇总后再显示，先不估算。"
            Text(
                source,
                modifier = Modifier.padding(top = 4.dp),
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        }
    }
}
