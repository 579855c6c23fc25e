/*
 * Lists each method block under one fixed subtitle, in list order, as a title row with a status
 * chip and then its summary. Only active blocks also show their actions, joined by "；". When the
 * caller sets showStopConditions, active blocks also show their stop conditions in the risk
 * colour. Inactive blocks stop at the summary.
 */
package com.vellenex.app.ui.theory

import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SteadyFramework

@Composable
fun SteadyModelMethodsSection(
    methods: List<SteadyFramework.MethodBlock>,
    showStopConditions: Boolean,
) {
    SubTitle("五法协同 · 五个方法")
    // An empty list leaves just the subtitle on screen.
    methods.forEach { method ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f gives the title all width left over after the chip, so the chip stays at
            // its own size at the end of the row.
            Text(
                method.title,
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                modifier = Modifier.weight(1f),
            )
            // The label and tone both follow active: true gives "已建立" with Jade, false gives "未建立"
            // with Neutral.
            FsStatusChip(if (method.active) "已建立" else "未建立", if (method.active) FsTone.Jade else FsTone.Neutral)
        }
        Text(method.summary, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        if (method.active) {
            Text(
                method.actions.joinToString("；"),
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
            // The isNotEmpty check stops a bare "停止条件：" prefix from showing when there are no
            // conditions.
            if (showStopConditions && method.stopConditions.isNotEmpty()) {
                Text(
                    "停止条件：" + method.stopConditions.joinToString("；"),
                    color = FsTheme.colors.risk,
                    style = FsTheme.type.captionXs,
                )
            }
        }
    }
}
