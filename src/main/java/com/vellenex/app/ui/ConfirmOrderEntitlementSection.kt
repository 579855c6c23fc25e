/*
 * Renders one entitlement as a rounded card showing its name with a status chip, provider and
 * owner captions, a usage bar with a counter, and the validity date. The activation state chooses
 * the chip's label and tone from a fixed table and also decides the bar colour. The used and total
 * counts drive both the bar width and the counter text, and both apply the same total-above-zero
 * test.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.model.Entitlement
import com.vellenex.app.data.model.EntitlementActivation

/**
 * Maps each listed activation state to a chip label and tone pair; states missing from this table
 * fall back at the lookup site.
 */
private val confirmOrderEntitlementActivationLabels = mapOf(
    EntitlementActivation.Claimed to ("待认领" to FsTone.Neutral),
    EntitlementActivation.PendingInfo to ("待资料" to FsTone.Gold),
    EntitlementActivation.PendingReview to ("待审核" to FsTone.Info),
    EntitlementActivation.PendingDevice to ("待设备" to FsTone.Gold),
    EntitlementActivation.PendingSchedule to ("待排班" to FsTone.Info),
    EntitlementActivation.Active to ("进行中" to FsTone.Jade),
    EntitlementActivation.Paused to ("已暂停" to FsTone.Gold),
)

@Composable
fun EntitlementRow(entitlement: Entitlement) {
    // Any activation without an entry gets the same label and neutral tone as Claimed, so the chip
    // always has text.
    val (s, tone) = confirmOrderEntitlementActivationLabels[entitlement.activation]
        ?: ("待认领" to FsTone.Neutral)
    // Clipping comes before the background so the fill takes the rounded shape, and the final
    // padding insets only the content.
    Column(
        Modifier.fillMaxWidth().padding(vertical = 4.dp)
            .clip(RoundedCornerShape(FsTheme.shape.card)).background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight makes the name take the remaining width, which pushes the chip to the
            // row's end.
            Text(entitlement.name, color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium), modifier = Modifier.weight(1f))
            FsStatusChip(s, tone)
        }
        Text("提供方：" + entitlement.provider, color = FsTheme.colors.inkA(.45f), style = FsTheme.type.captionXs)
        Text("负责人：" + entitlement.owner, color = FsTheme.colors.inkA(.45f), style = FsTheme.type.captionXs)
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A total of zero or less yields 0f instead of dividing; for example, 3 used of 10
            // gives 0.3, a bar filled to 30%.
            val progress = if (entitlement.total > 0) entitlement.used.toFloat() / entitlement.total else 0f
            // Only Active entitlements get the brand colour, and every other state shows the bar
            // in gold.
            val brand = if (entitlement.activation == EntitlementActivation.Active) FsTheme.colors.brand else FsTheme.colors.gold
            Box(Modifier.weight(1f).height(6.dp).clip(CircleShape).background(FsTheme.colors.controlBg), contentAlignment = Alignment.TopStart) {
                Box(Modifier.fillMaxWidth(progress).height(6.dp).clip(CircleShape).background(brand))
            }
            Spacer(Modifier.width(8.dp))
            // This uses the same total check as the progress value, so unmetered entitlements show
            // an on-demand label instead of a count.
            Text(if (entitlement.total > 0) "${entitlement.used}/${entitlement.total} 次" else "按需使用", color = FsTheme.colors.inkA(.65f), style = FsTheme.type.captionXs)
        }
        Text("有效期至 " + entitlement.validUntil, color = FsTheme.colors.inkA(.45f), style = FsTheme.type.captionXs)
    }
}
