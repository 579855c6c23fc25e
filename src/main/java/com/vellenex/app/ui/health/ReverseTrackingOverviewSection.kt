/*
 * Draws a health-screen summary card for reverse tracking, built only from values the caller
 * passes in and holding no state of its own. ReverseTrackingOverviewSection lays out a row with a
 * brand icon tile, a two-line text column and a progress chip, then a caption under that row.
 * RtIconBoxBrand supplies the tinted tile at the start of the row.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

@Composable
internal fun ReverseTrackingOverviewSection(
    trackingLabel: String,
    title: String?,
    pathwayName: String,
    evidenceState: String,
    snapshotVersion: String,
    reachedCount: Int,
    targetCount: Int,
    foundationGateLabel: String
) {
    FsSectionCard {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            RtIconBoxBrand(Icons.Default.KeyboardArrowUp)
            // weight(1f) gives this column all the width left after the icon tile and the chip, so
            // the chip stays at the row's end. substringBefore returns the whole title when it has
            // no full-width "（", so only the text before that mark is shown.
            Column(modifier = Modifier.weight(1f)) {
                // Falls back to the pathway name when no title is given
                Text(
                    "$trackingLabel · ${title?.substringBefore("（") ?: pathwayName}",
                    color = FsTheme.colors.ink,
                    style = FsTheme.type.headingSm
                )
                Text(
                    "近 7 天 · 证据状态 $evidenceState · 模型说明 $snapshotVersion",
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs
                )
            }
            // The tone follows progress: 0/3 gives Neutral, 2/3 gives Gold, and 3/3 or any count
            // above the target gives Jade. A zero target with zero reached stays Neutral.
            FsStatusChip(
                "$reachedCount/$targetCount 趋向达标",
                if (reachedCount == 0) FsTone.Neutral else if (reachedCount < targetCount) FsTone.Gold else FsTone.Jade
            )
        }
        Text(
            "基础启动条件：$foundationGateLabel · 睡眠基础只作观察前置与可能影响结果的其他因素，不写因果",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs
        )
    }
}

@Composable
private fun RtIconBoxBrand(vector: ImageVector) {
    // Clipping to 10dp corners before the background makes the soft brand fill take the rounded
    // shape.
    Box(
        modifier = Modifier
            .size(34.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(FsTheme.colors.brandSoft),
        contentAlignment = Alignment.Center
    ) {
        // The null content description marks the icon as decorative for accessibility services.
        Icon(vector, null, Modifier.size(16.dp), tint = FsTheme.colors.brand)
    }
}
