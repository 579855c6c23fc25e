/*
 * Draws the trend metric picker as a column of rows, one per METRIC_GROUPS entry, each a group
 * caption followed by pill-shaped tabs. The caller owns the selection: it passes the current tab
 * in and gets taps through onSelect. Nothing is stored here, so a tap changes the highlight only
 * once the caller passes the new tab back as current.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme

// Trend tabs grouped into rows, each row headed by a short category label.
internal val METRIC_GROUPS: List<Pair<String, List<TrendTab>>> = listOf(
    "睡眠" to listOf(TrendTab.Sleep),
    "心肺" to listOf(TrendTab.Hrv, TrendTab.Spo2, TrendTab.Temp),
    "代谢" to listOf(TrendTab.Bp, TrendTab.Bg),
    "体感" to listOf(TrendTab.Stress),
)

@Composable
internal fun TrendsMetricTabsSection(
    current: TrendTab,
    onSelect: (TrendTab) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Rows follow METRIC_GROUPS order, so regrouping or reordering tabs there changes the
        // layout without touching this function.
        for ((groupName, items) in METRIC_GROUPS) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The fixed 30 dp width makes the first tab of every row start at the same
                // horizontal position, whatever the caption length.
                Text(
                    groupName,
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                    modifier = Modifier.width(30.dp),
                )
                for (tab in items) {
                    // Selection is plain equality with current, so a tab listed in two groups
                    // lights up in both, and a current tab found in no group leaves every pill
                    // unselected.
                    val selected = tab == current
                    // Clip comes before background and clickable so the fill and the touch ripple
                    // both follow the circle. Padding comes last, so the whole padded pill is
                    // tappable.
                    Box(
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(if (selected) FsTheme.colors.brand else FsTheme.colors.controlBg)
                            .clickable { onSelect(tab) }
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // Selected pills use white text on the brand fill; the rest use muted ink
                        // on the control background.
                        Text(
                            tab.label,
                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                            color = if (selected) Color.White else FsTheme.colors.inkA(0.65f),
                        )
                    }
                }
            }
        }
    }
}
