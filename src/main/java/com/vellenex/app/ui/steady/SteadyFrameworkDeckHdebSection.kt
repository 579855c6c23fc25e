/*
 * Renders one deck card that shows a status tile for each domain in view.domains, in list order,
 * with a route callback attached to the card. For each domain, a collected flag is resolved from
 * domainAvailable or the domain's own value. That flag then drives the tile's background, its
 * status text and the status color together.
 */
package com.vellenex.app.ui.steady

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.data.content.SteadyCopy
import com.vellenex.app.data.model.Domain
import com.vellenex.app.domain.theory.SteadyFramework

// 神食境体"四位一体"卡:4 域采集状态清单,点标题跳入四域档案。
@Composable
fun SteadyFrameworkDeckHdebSection(
    view: SteadyFramework.View,
    index: Int,
    domainAvailable: Map<Domain, Boolean>,
    onNavigate: (String) -> Unit,
) {
    val t = FsTheme.type
    val c = FsTheme.colors

    // The subtitle's denominator is fixed at 4 whatever index is passed, so index 2 reads "2/4".
    // The route handed to onNavigate is a constant string.
    DeckBlock(
        title = "四位一体",
        subtitle = "$index/4 · 神食境体",
        onClick = { onNavigate("app/steady/hdeb") },
    ) {
        // Tiles split the row width evenly through weight(1f) after the 8dp gaps. With four
        // domains, there are three gaps, so 24dp is taken before sharing. An empty domains list
        // leaves the row empty.
        Row(
            Modifier,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            for (domain in view.domains) {
                // 外部传入的判定优先,没有则回落到域自带的 available
                val collected = domainAvailable[domain.domain] ?: domain.available
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(8.dp))
                        .background(if (collected) c.brandTint else c.controlBg)
                        .padding(horizontal = 2.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The short name is capped at one ellipsized line, because each tile is narrow
                    // and padded by only 2dp at the sides.
                    Text(
                        text = SteadyCopy.domainShort(domain.domain),
                        style = t.captionXs.copy(fontWeight = FontWeight.SemiBold),
                        color = c.inkA(0.8f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // Collected tiles pair "已采集" with the brand color. Otherwise the tile shows
                    // "待补" in faded ink.
                    Text(
                        text = if (collected) "已采集" else "待补",
                        style = t.captionXs,
                        color = if (collected) c.brand else c.inkA(0.45f),
                    )
                }
            }
        }
    }
}
