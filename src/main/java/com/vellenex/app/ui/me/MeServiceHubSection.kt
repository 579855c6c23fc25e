/*
 * Renders a labelled two-by-two grid of tappable service tiles. Three tiles pass a fixed route
 * string to onNavigate, while the fourth calls onOpenService, so the caller decides how each path
 * is handled. Both rows lay out the private ServiceTile the same way. Spacing, shape, colors and
 * type all come from FsTheme.
 */
package com.vellenex.app.ui.me

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsGroupLabel

@Composable
fun MeServiceHubSection(
    onOpenService: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    FsGroupLabel("去办理", "与底栏一致")
    Column(
        verticalArrangement = Arrangement.spacedBy(FsTheme.space.xs),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.xs),
        ) {
            // Modifier.weight only resolves inside RowScope, so it is built here and passed in;
            // equal weights split each row's width evenly between its two tiles.
            ServiceTile("科普", "通识 · 四域 · 病种", onClick = { onNavigate("app/chronic/guide") }, modifier = Modifier.weight(1f))
            ServiceTile("单品", "匹配 · 逛购 · 跨境", onClick = { onNavigate("app/mall") }, modifier = Modifier.weight(1f))
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.xs),
        ) {
            ServiceTile("数据", "晨间 · 指标 · 设备", onClick = { onNavigate("app/health") }, modifier = Modifier.weight(1f))
            // Unlike the other three tiles, this one fires the caller's callback instead of a
            // route.
            ServiceTile("套餐", "进度 · 选购 · 医药", onClick = onOpenService, modifier = Modifier.weight(1f))
        }
    }
}

@Composable
private fun ServiceTile(
    label: String,
    sub: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(FsTheme.shape.card)
    // Order matters: clip comes before background and clickable, so the fill and the touch ripple
    // follow the rounded shape. Padding comes after clickable, so the padded area is also
    // tappable.
    Column(
        modifier = modifier
            .clip(shape)
            .background(FsTheme.colors.card)
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = label,
            style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold),
            color = FsTheme.colors.ink,
            textAlign = TextAlign.Center,
        )
        // The secondary line uses ink at 45% alpha, which keeps it visually below the label.
        Text(
            text = sub,
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
            textAlign = TextAlign.Center,
        )
    }
}
