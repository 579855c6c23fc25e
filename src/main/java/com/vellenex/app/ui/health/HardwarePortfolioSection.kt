/*
 * Renders a card that lists the hardware carriers from HardwareCarriers.portfolio, one row each
 * with a title, a subtitle and a colored status chip. For each carrier, the public section picks
 * the chip tone from its availability and builds a click handler from its route hint. It passes
 * both to the private HardwareRow, which adds the click modifier only when a handler is present.
 * Navigation leaves through two callbacks: onOpenDevices for the devices hint, and onNavigate with
 * a route string for the other hints.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.care.HardwareCarriers

@Composable
fun HardwarePortfolioSection(
    enabled: Boolean,
    onOpenDevices: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    // The enabled flag goes straight into portfolio, so the listed carriers and their availability
    // are decided there; the list is recomputed on each recomposition.
    val carriers = HardwareCarriers.portfolio(enabled)
    FsSectionCard("四大硬件载体") {
        Text(
            text = "与效果图一致：量产能力才可测量；研发规划只展示边界，不假装已接入。",
            color = FsTheme.colors.inkA(0.55f),
            style = FsTheme.type.captionXs,
        )
        Column(
            modifier = Modifier.padding(top = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            carriers.forEach { carrier ->
                // Carriers still in research are shown but not clickable.
                val onClick: (() -> Unit)? = if (carrier.availability == HardwareCarriers.Availability.Rd) {
                    null
                } else {
                    // Keying remember on the carrier and both callbacks returns the same lambda
                    // instance until one of those keys changes, instead of a new lambda on every
                    // recomposition.
                    remember(carrier, onOpenDevices, onNavigate) {
                        {
                            // The Devices hint calls its own callback; every other hint is turned
                            // into a route and passed to onNavigate.
                            when (carrier.routeHint) {
                                HardwareCarriers.RouteHint.Devices -> onOpenDevices()
                                HardwareCarriers.RouteHint.About -> onNavigate(R.aboutRoute("overview"))
                                HardwareCarriers.RouteHint.Records -> onNavigate("app/records")
                                HardwareCarriers.RouteHint.Clinical -> onNavigate("app/clinical")
                            }
                        }
                    }
                }
                // Bound maps to Jade and Bindable to Gold, and every other availability falls back
                // to Neutral, so an Rd carrier gets a neutral chip as well as no handler.
                val tone = when (carrier.availability) {
                    HardwareCarriers.Availability.Bound -> FsTone.Jade
                    HardwareCarriers.Availability.Bindable -> FsTone.Gold
                    else -> FsTone.Neutral
                }
                HardwareRow(
                    title = carrier.title,
                    subtitle = carrier.subtitle,
                    tone = tone,
                    badge = carrier.badge,
                    onClick = onClick,
                )
            }
        }
    }
}

@Composable
private fun HardwareRow(
    title: String,
    subtitle: String,
    tone: FsTone,
    badge: String,
    onClick: (() -> Unit)?,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // weight(1f) gives the text column the width left over after the chip, so long titles wrap
        // instead of pushing the chip out of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                color = FsTheme.colors.ink,
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium),
            )
            Text(
                text = subtitle,
                color = FsTheme.colors.inkA(0.55f),
                style = FsTheme.type.captionXs,
            )
        }
        FsStatusChip(badge, tone)
    }
}
