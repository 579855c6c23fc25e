/*
 * Renders a clickable card row showing the ring's connection state, and sends the user to the
 * device hub route when tapped. Whenever connected changes, it looks up the first awareness
 * terminal that allows collection for that state and logs a view event for it; nothing is logged
 * when no terminal qualifies. The label text and its colour both switch on connected, and the sync
 * text is shown only while connected.
 */
package com.vellenex.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.analytics.FsAnalytics
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.domain.care.HardwareCarriers

/** Compact awareness-terminal state mirror. */
@Composable
fun HealthHubAwarenessTerminalsSection(
    connected: Boolean,
    ringSyncText: String,
    onNavigate: (String) -> Unit,
) {
    // Picks the first terminal for this connection state whose allowsCollection is true, or null
    // when none does.
    val ring = HardwareCarriers.awarenessTerminals(connected).firstOrNull { it.allowsCollection }
    // Keyed on connected, so the event fires on first composition and again only when the flag
    // flips, not on every recomposition.
    LaunchedEffect(connected) {
        val t = ring ?: return@LaunchedEffect
        FsAnalytics.track("awareness_terminal_view", mapOf("terminal" to t.id, "state" to if (t.allowsCollection) "bound" else "rd"))
    }
    val shape = RoundedCornerShape(12.dp)
    // Clip comes before background so the fill follows the rounded corners; padding comes last so
    // the click area covers the whole card.
    val cardModifier = Modifier
        .fillMaxWidth()
        .clip(shape)
        .background(FsTheme.colors.cardAlt)
        .border(1.dp, FsTheme.colors.hairline, shape)
        .clickable { onNavigate("app/device-hub") }
        .padding(horizontal = 12.dp, vertical = 9.dp)
    val stateText = if (connected) "已连接 · $ringSyncText" else "未连接 · 去连接"
    val captionStyle = FsTheme.type.captionXs
    val stateColor = if (connected) FsTheme.colors.brand else FsTheme.colors.inkA(0.42f)
    Row(
        modifier = cardModifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("戒指", color = FsTheme.colors.inkA(0.75f),
             style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
        // Weight 1f lets the state text take the leftover width, which pushes the arrow icon to
        // the end of the row.
        Text(
            stateText,
            modifier = Modifier.weight(1f),
            color = stateColor,
            style = captionStyle,
        )
        // Has no content description because the whole card is the click target and the arrow only
        // marks it.
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = FsTheme.colors.inkA(0.25f),
        )
    }
}
