/*
 * Renders the baseline context from a MockCoordination.BaselineData as three stacked pieces: a
 * card with device, firmware and algorithm plus a note on method breaks, a card listing the
 * background lines, and a tinted banner carrying the statement. The pieces are emitted one after
 * another with no wrapping layout, so their spacing and order on screen depend on the caller's
 * container.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.mock.MockCoordination

@Composable
fun A31ContextSection(data: MockCoordination.BaselineData) {
    FsSectionCard(title = "设备与方法版本") {
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .background(FsTheme.colors.cardAlt)
                .padding(FsTheme.space.md),
        ) {
            // Device name is the only line at full ink and medium weight, while the firmware and
            // method lines use 0.65 alpha so the device reads first.
            Text(data.deviceMethod.device, style = FsTheme.type.caption, fontWeight = FontWeight.Medium, color = FsTheme.colors.ink)
            Text("固件：${data.deviceMethod.firmware}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
            Text("方法：${data.deviceMethod.algorithm}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
        }
        // Says that a device or algorithm change creates a method break, so a new window must
        // reconfirm its baseline and device-derived values are not compared across models; 0.45
        // alpha keeps it below the detail lines.
        Text(
            "换设备或算法升级会形成方法断点，新窗口需重新确认基线，不跨型号直接比较按设备推算值。",
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
        )
    }
    FsSectionCard(title = "观察时用药与生活背景") {
        // An empty background list still draws the card, with only its title.
        data.background.forEach { line ->
            FsListRow(title = line, subtitle = null, leading = {})
        }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.brandSoft.copy(alpha = 0.6f))
            .border(1.dp, FsTheme.colors.brand.copy(alpha = 0.2f), RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md + 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // With the row aligned to Top, the two dp top padding lowers the icon to sit level with
        // the first text line.
        Icon(Icons.Default.Info, contentDescription = null, tint = FsTheme.colors.brand, modifier = Modifier.size(16.dp).padding(top = 2.dp))
        Spacer(Modifier.width(8.dp))
        Text(data.statement, style = FsTheme.type.captionXs, color = FsTheme.colors.brandDark)
    }
}
