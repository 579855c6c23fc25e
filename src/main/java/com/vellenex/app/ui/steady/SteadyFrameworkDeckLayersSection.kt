package com.vellenex.app.ui.steady

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.UserFacingCopy
import com.vellenex.app.domain.theory.SteadyFramework

/** 神论三层区块：每层一行，依次显示标题、摘要与状态。 */
@Composable
fun SteadyFrameworkDeckLayersSection(
    view: SteadyFramework.View,
    compact: Boolean,
    onNavigate: (String) -> Unit,
) {
    // Tapping anywhere in the block, not a single row, passes the fixed route "app/steady/layers"
    // to onNavigate.
    DeckBlock(
        subtitle = "神论三层",
        title = "总神 → 轴神 → 藏神",
        onClick = { onNavigate("app/steady/layers") },
    ) {
        // One row is emitted per entry of view.layers, in list order; an empty list leaves only
        // the block's heading.
        for (l in view.layers) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The fixed 40dp width keeps the title column aligned, so every summary starts at
                // the same horizontal position.
                Text(
                    l.title,
                    modifier = Modifier.width(40.dp),
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.inkA(0.8f),
                )
                // weight(1f) gives the summary whatever width the title and state label leave;
                // compact mode caps it at one line instead of two, ending in an ellipsis.
                Text(
                    l.summary,
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                    maxLines = if (compact) 1 else 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                val stateLabel = UserFacingCopy.verdict(l.state)
                // The colour is chosen from the raw l.state, not from the mapped label, so the
                // match uses the domain value; that one state is dimmed to 45% ink, and every
                // other state uses the brand colour.
                Text(
                    stateLabel,
                    style = FsTheme.type.captionXs,
                    color = if (l.state == "待补证") FsTheme.colors.inkA(0.45f) else FsTheme.colors.brand,
                    modifier = Modifier.padding(start = 8.dp),
                )
            }
        }
    }
}
