/*
 * Renders one clinic as a tappable summary card, and tapping it calls onOpen. The card shows the
 * location line, a wrapping row of status chips, the practice scope and a booking strip. A single
 * availability flag from TcmCatalog.clinicBookable sets the booking chip, the strip's background
 * and border, its message, its text colour and the trailing chip, so these always agree.
 */
package com.vellenex.app.ui.clinics

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.data.tcm.TcmClinic
import com.vellenex.app.domain.care.ClinicSupply

@Composable
fun A72ClinicCard(clinic: TcmClinic, onOpen: () -> Unit) {
    // Computed once per composition and reused below, so every availability-dependent element
    // reads the same value.
    val availability = TcmCatalog.clinicBookable(clinic)
    // Services are split by inScope into two complementary counts, e.g. 5 services with 1 out of
    // scope give 4 and 1.
    val inScopeCount = clinic.services.count { it.inScope }
    val outOfScopeCount = clinic.services.count { !it.inScope }
    FsSectionCard(title = clinic.name, onClick = onOpen) {
        Text(
            "${clinic.city} · ${clinic.address}",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f),
        )
        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            FsChip(licenseLabel(clinic.licenseStatus), licenseTone(clinic.licenseStatus), compact = true)
            // Role tone mapping: a chainRole of "community" gets Gold, "flagship" gets Jade, and
            // any other value falls back to Neutral.
            FsChip(ClinicSupply.chainRoleLabelOf(clinic), when (ClinicSupply.chainRole(clinic)) { "community" -> FsTone.Gold; "flagship" -> FsTone.Jade; else -> FsTone.Neutral }, compact = true)
            FsChip(ClinicSupply.tierLabel(clinic.tier), FsTone.Neutral, compact = true)
            // The area chip is shown only when areaSqm is non-null.
            clinic.areaSqm?.let { FsChip("${it}㎡", FsTone.Neutral, compact = true) }
            if (clinic.careStore) FsChip("诊疗 + 医养超市", FsTone.Neutral, compact = true)
            FsChip(
                if (availability) "可预约" else "不可预约",
                if (availability) FsTone.Jade else FsTone.Risk,
                compact = true,
            )
            FsChip("服务 $inScopeCount 项", FsTone.Neutral, compact = true)
            // The out-of-scope warning chip appears only when at least one service is outside the
            // scope.
            if (outOfScopeCount > 0) FsChip("$outOfScopeCount 项超执业范围", FsTone.Gold, compact = true)
            FsChip("医师 ${clinic.doctors.size} 位", FsTone.Neutral, compact = true)
        }
        Text(
            "执业范围：${clinic.practiceScope.joinToString("、")}",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f),
        )
        // clip comes before background so the fill follows the rounded corners, and border is
        // given the same shape so the outline matches.
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .background(if (availability) FsTheme.colors.cardAlt else FsTheme.colors.riskSoft.copy(alpha = 0.45f))
                .border(1.dp, if (availability) FsTheme.colors.hairline else FsTheme.colors.risk.copy(alpha = 0.25f), RoundedCornerShape(FsTheme.shape.card))
                .padding(FsTheme.space.sm),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the text column take the remaining width, which keeps the trailing
            // chip at the row's end.
            Column(Modifier.weight(1f)) {
                // When bookable, the count is the total of times across all slots, e.g. slots with
                // 3 and 2 times give 5. Otherwise the license label is shown as the reason booking
                // is closed.
                val msg = if (availability) {
                    "可预约时段：${clinic.slots.sumOf { it.times.size }} 个"
                } else {
                    "预约入口已关闭：${licenseLabel(clinic.licenseStatus)}"
                }
                Text(
                    msg,
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                    color = if (availability) FsTheme.colors.ink else FsTheme.colors.risk,
                )
                Text(clinic.cancellationPolicy, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
            }
            // No click handler is passed to this chip, so opening still goes through the card's
            // onClick.
            FsChip(if (availability) "查看详情" else "仅查看", if (availability) FsTone.Jade else FsTone.Neutral, compact = true)
        }
    }
}
