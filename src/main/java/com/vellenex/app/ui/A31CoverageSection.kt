/*
 * Renders a card that lists each required metric from the baseline data with a covered-or-missing
 * marker, then a highlighted note on how missing metrics are handled. It only reads
 * data.requiredMetrics and data.missingHandling and passes them to shared design components,
 * keeping no state of its own.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.MockCoordination

/** 必需指标最小覆盖：逐项覆盖状态 + 缺失处理规划口径。 */
@Composable
fun A31CoverageSection(data: MockCoordination.BaselineData) {
    // The icon lambda follows the named title positionally, so it must stay in the card's second
    // parameter slot.
    FsSectionCard(
        title = "必需指标最小覆盖",
        { Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(16.dp)) },
    ) {
        // Each metric gives one row, in list order, and its covered flag picks the icon, tint and
        // chip together. The subtitle appends " · note" only for a non-empty note, so source "A"
        // with note "" shows just "A".
        data.requiredMetrics.forEach { m ->
            FsListRow(
                title = m.label,
                subtitle = m.source + if (m.note.isNotEmpty()) " · ${m.note}" else "",
                leading = {
                    Icon(
                        if (m.covered) Icons.Default.CheckCircle else Icons.Default.Close,
                        contentDescription = null, modifier = Modifier.size(16.dp),
                        tint = if (m.covered) FsTheme.colors.brand else FsTheme.colors.risk.copy(alpha = 0.7f),
                    )
                },
                trailing = { FsStatusChip(text = if (m.covered) "已覆盖" else "缺失", tone = if (m.covered) FsTone.Jade else FsTone.Risk) },
            )
        }
        // Clip and border share one rounded shape so fill and outline corners match, and padding
        // comes last so it sits inside the border.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .background(FsTheme.colors.goldSoft.copy(alpha = 0.7f))
                .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.3f), RoundedCornerShape(FsTheme.shape.card))
                .padding(FsTheme.space.md),
        ) {
            // The note shows even when every metric is covered or the list is empty.
            Text(
                "缺失处理：${data.missingHandling.metric} ${data.missingHandling.detail}",
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f),
            )
        }
    }
}
