/*
 * Renders a local-services card that lets the user switch between open cities and shows service
 * entry points based on the selected city's capabilities. OpenCityStore holds the current city as
 * a state flow collected here, so tapping a chip calls select and this card recomposes with the
 * new city. The capabilities "herbal_tea" and "clinic_fulfill" decide which buttons and captions
 * appear. Every button leaves through onNavigate with a route string.
 */
package com.vellenex.app.ui.home

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.city.OpenCity
import com.vellenex.app.data.city.OpenCityStore

/** A03 本地服务：切换开通城市，并按城市能力展示服务入口 */
@Composable
fun A03OpenCitySection(onNavigate: (String) -> Unit) {
    val ctx = LocalContext.current
    // Store initialisation runs before current is read, and runs again on every recomposition of
    // this composable.
    OpenCityStore.init(ctx)
    val city by OpenCityStore.current.collectAsState()
    val hasTea = city.capabilities.contains("herbal_tea")
    val hasClinic = city.capabilities.contains("clinic_fulfill")

    FsSectionCard(title = "本地服务") {
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // One chip per OpenCity entry; only the current city gets the Jade tone, and a tap
            // passes ctx and that entry to the store.
            OpenCity.entries.forEach { c ->
                FsChip(
                    label = c.shortLabel,
                    tone = if (c == city) FsTone.Jade else FsTone.Neutral,
                    selected = true,
                    onClick = { OpenCityStore.select(ctx, c) },
                )
            }
        }
        Text(city.label, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
        Text(city.note, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.6f))
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (hasTea) {
                FsButtonPrimary(label = "凉茶定制", onClick = { onNavigate("app/herbal-tea") })
            }
            // The clinic button is ghost when herbal tea is shown, so tea stays the single primary
            // action: both capabilities give "凉茶定制" primary plus "看院所" ghost, while clinic alone
            // gives "预约院所" primary.
            if (hasClinic) {
                if (hasTea) FsButtonGhost(label = "看院所", onClick = { onNavigate("app/clinics") })
                else FsButtonPrimary(label = "预约院所", onClick = { onNavigate("app/clinics") })
            }
            // Fallback when the city has neither capability, so the row is never empty; it routes
            // to devices instead.
            if (!hasTea && !hasClinic) {
                FsButtonGhost(label = "绑定戒指看稳态", onClick = { onNavigate("app/devices") })
            }
        }
        // Captions follow the same capability flags as the buttons above.
        if (hasTea) {
            Text(
                "32 个岭南配方 · 代煎到家或配方颗粒 · 药师审方",
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
            )
        }
        if (hasClinic) {
            Text(
                "国泰院所与入网药店 · 失眠 / 糖尿病管理",
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
            )
        }
    }
}
