/*
 * Compose UI for the service hub's clinical area: a tappable card that opens the clinical home,
 * and a group of ghost buttons for the consult, prescription and exam-conclusion routes. Every
 * action goes through the caller's onNavigate callback with a fixed route string. Before
 * navigating, the consult and prescription buttons hand the id of the first matching pending item
 * to ClinicalFocus. No state is held here; everything arrives as parameters.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.LocalHospital
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.ui.clinical.ClinicalFocus
import com.vellenex.app.ui.clinical.ClinicalPendingItem

/**
 * The whole row is one click target. Clipping comes before background and clickable so the fill
 * and the ripple follow the rounded card shape, and padding comes last so the inner space still
 * responds to taps.
 */
@Composable
private fun PrimaryClinicalEntry(onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .clickable(onClick = onClick)
            .padding(FsTheme.space.md),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon passes a null content description, so screen readers get only the text labels
        // beside it.
        Box(
            Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(FsTheme.colors.brand),
            contentAlignment = Alignment.Center
        ) { Icon(Icons.Default.LocalHospital, null, Modifier.size(20.dp), tint = FsTheme.colors.onBrandText) }
        Spacer(Modifier.width(FsTheme.space.sm))
        // weight(1f) lets the text column take all remaining width, which pushes the chevron to
        // the right edge.
        Column(Modifier.weight(1f)) {
            Text("找医生 · 在线问诊（可选）", style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
            Text(
                "需要医疗帮助时可用 · 互联网复诊 / 处方 / 药品服务；未绑定主体失败不阻断自管打卡",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f)
            )
        }
        Icon(Icons.Default.KeyboardArrowRight, null, Modifier.size(16.dp), tint = FsTheme.colors.inkA(0.25f))
    }
}

@Composable
fun ServiceHubClinicalEntrySection(onNavigate: (String) -> Unit) {
    PrimaryClinicalEntry { onNavigate("app/clinical") }
}

@Composable
fun ServiceHubClinicalActionsSection(
    showConsult: Boolean,
    medicalPending: List<ClinicalPendingItem>,
    onNavigate: (String) -> Unit
) {
    Column(Modifier.fillMaxWidth()) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            verticalAlignment = Alignment.Top
        ) {
            // When showConsult is false, only the prescription button remains in the row, and its
            // weight of 1f stretches it across the full width.
            if (showConsult) {
                // If the list is empty or no item has this route, offerConsult is skipped but
                // navigation still happens. With duplicate routes, only the first item's id is
                // offered.
                FsButtonGhost("发起复诊（可选）", onClick = {
                    medicalPending.firstOrNull { it.route == "app/clinical/consult" }
                        ?.let { ClinicalFocus.offerConsult(it.id) }
                    onNavigate("app/clinical/consult")
                }, modifier = Modifier.weight(1f))
            }
            // This uses the same lookup-then-navigate order as the consult button, but passes the
            // matched id to offerPrescription.
            FsButtonGhost("处方购药", onClick = {
                medicalPending.firstOrNull { it.route == "app/clinical/rx" }
                    ?.let { ClinicalFocus.offerPrescription(it.id) }
                onNavigate("app/clinical/rx")
            }, modifier = Modifier.weight(1f))
        }
        Spacer(Modifier.height(FsTheme.space.sm))
        // This button does not consult medicalPending and navigates directly.
        FsButtonGhost(
            "体检结论接入（公卫发现→自管）",
            onClick = { onNavigate("app/exam-conclusion") },
            modifier = Modifier.fillMaxWidth()
        )
    }
}
