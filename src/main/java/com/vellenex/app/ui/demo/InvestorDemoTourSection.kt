/*
 * Renders the demo tour as a group label followed by one section card per entry in STOPS, in list
 * order. Each card shows the stop's talk text, a dimmer proof caption and an action line, with its
 * time in a gold chip. The nullable route decides both whether a click calls onOpenRoute with it
 * and how the action line looks.
 */
package com.vellenex.app.ui.demo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone

/** 8 站演示主线（time / talk / proof / action）。 */
@Composable
fun InvestorDemoTourSection(onOpenRoute: (String) -> Unit) {
    FsGroupLabel("演示主线 · 8 站", "按顺序点")

    STOPS.forEach { stop ->
        // Stops without a route are shown but not clickable.
        val onClick: (() -> Unit)? = stop.route?.let { route -> { onOpenRoute(route) } }
        // The title joins index and title with a dot, so index 3 and title "X" give "3. X".
        FsSectionCard(
            title = "${stop.index}. ${stop.title}",
            trailing = { FsChip(text = stop.time, tone = FsTone.Gold, compact = true) },
            onClick = onClick,
        ) {
            Text(stop.talk, style = FsTheme.type.body, color = FsTheme.colors.ink)
            // Proof sits at 65% ink alpha, below the talk line.
            Text(stop.proof, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // The action text uses the brand colour when a route exists and 45% ink otherwise,
                // which signals whether the card opens anything.
                Text(
                    stop.action,
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                    color = if (stop.route != null) FsTheme.colors.brand else FsTheme.colors.inkA(0.45f),
                )
                // The arrow appears only for routed stops, matching the click handler set above.
                if (stop.route != null) {
                    Icon(
                        Icons.Default.KeyboardArrowRight,
                        contentDescription = null,
                        modifier = Modifier.size(12.dp),
                        tint = FsTheme.colors.brand,
                    )
                }
            }
        }
    }
}
