/*
 * Renders the home screen's top summary card inside FsHeroCard: a fixed title, the caller's
 * headline, then two equal-width stat tiles for last update and viewable item count. A note about
 * the authorized scope appears below the tiles only when familyView is true. The private HeroStat
 * builds both tiles with the same label-over-value layout.
 */
package com.vellenex.app.ui.home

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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsHeroCard

/** 首页顶部的浓缩汇总区：标题、上次更新与可查看项数。 */
@Composable
fun HealthHubHeroSection(
    headline: String,
    syncText: String,
    count: Int,
    familyView: Boolean,
) {
    FsHeroCard {
        Text("觉察 · 晨间", style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold), color = Color.White)
        Text(headline, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium), color = Color.White.copy(alpha = 0.82f))
        // Both tiles take weight 1f, so they split whatever width is left after the sm gap
        // equally, whatever their text lengths.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = FsTheme.space.md),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            verticalAlignment = Alignment.Top,
        ) {
            HeroStat("上次更新", if (syncText == "—") "—" else syncText, Modifier.weight(1f))
            // A positive count renders with its unit, e.g. 3 becomes "3 项"; a count of zero or
            // below shows the dash placeholder instead.
            HeroStat("可查看", if (count > 0) "$count 项" else "—", Modifier.weight(1f))
        }
        // The note is added after the stats row, so in family view the card grows taller by the
        // note plus its sm top padding.
        if (familyView) {
            Text(
                "家属视图：仅展示已授权范围；需要新增范围请到「我的 > 家庭与授权」。",
                style = FsTheme.type.captionXs,
                color = Color.White.copy(alpha = 0.58f),
                modifier = Modifier.padding(top = FsTheme.space.sm),
            )
        }
    }
}

@Composable
private fun HeroStat(label: String, value: String, modifier: Modifier = Modifier) {
    // Modifier order matters here: the caller's weight comes first, clip precedes background so
    // the 10% white fill gets the 12.dp rounded corners, and the padding comes last so it sits
    // inside the fill.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White.copy(alpha = 0.10f))
            .padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(label, style = FsTheme.type.captionXs, color = Color.White.copy(alpha = 0.5f))
        Text(value, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = Color.White, modifier = Modifier.padding(top = 2.dp))
    }
}
