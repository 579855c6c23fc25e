/*
 * Renders the top card of a clinic detail screen: a circular back button beside a small caption,
 * then the clinic's name and location, then a wrapping row of status chips. The chip texts and
 * tones come from ClinicSupply helpers and from licenseLabel and licenseTone. The caller supplies
 * the clinic, the bookable flag and the back callback, so the section keeps no state of its own
 * and redraws only from its inputs.
 */
package com.vellenex.app.ui.clinics

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.tcm.TcmClinic
import com.vellenex.app.domain.care.ClinicSupply

@Composable
fun A73ClinicHeroSection(
    clinic: TcmClinic,
    bookable: Boolean,
    onBack: () -> Unit,
) {
    val tokens = FsTheme.colors

    FsHeroCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The back target is a 38dp circle with a faint tint of the on-brand text colour. The
            // clip comes before background and clickable, so both the fill and the press feedback
            // stay inside the circle.
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(CircleShape)
                    .background(tokens.onBrandText.copy(alpha = 0.045f))
                    .clickable { onBack() },
                contentAlignment = Alignment.Center,
            ) {
                // The second argument is the icon's content description, which screen readers
                // announce.
                Icon(
                    Icons.Default.ArrowBack,
                    "返回",
                    modifier = Modifier.size(19.dp),
                    tint = tokens.onBrandText.copy(alpha = 0.70f),
                )
            }

            Spacer(Modifier.width(FsTheme.space.sm))

            Text(
                text = "中医诊所",
                style = FsTheme.type.captionXs,
                color = tokens.onBrandText.copy(alpha = 0.62f),
            )
        }

        Text(
            text = clinic.name,
            style = FsTheme.type.displaySm.copy(
                fontWeight = FontWeight.Bold,
            ),
            color = tokens.onBrandText,
        )

        // City and address are joined by a middle dot into one caption line.
        Text(
            text = "${clinic.city} · ${clinic.address}",
            style = FsTheme.type.captionXs,
            color = tokens.onBrandText.copy(alpha = 0.62f),
        )

        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            FsChip(licenseLabel(clinic.licenseStatus), licenseTone(clinic.licenseStatus), onBrand = true)

            val chainRoleLabel = ClinicSupply.chainRoleLabelOf(clinic)
            // The raw role string picks the tone: "community" gives gold, "flagship" gives jade,
            // and any other value falls back to neutral. The visible text comes separately from
            // chainRoleLabelOf.
            val chainRole = ClinicSupply.chainRole(clinic)
            FsChip(
                label = chainRoleLabel,
                tone = when (chainRole) {
                    "community" -> FsTone.Gold
                    "flagship" -> FsTone.Jade
                    else -> FsTone.Neutral
                },
                onBrand = true,
            )

            FsChip(ClinicSupply.tierLabel(clinic.tier), FsTone.Neutral, onBrand = true)

            // The area chip appears only when areaSqm is non-null; for example, 120 renders as
            // "120㎡".
            clinic.areaSqm?.let { areaSqm ->
                FsChip(
                    label = "${areaSqm}㎡",
                    tone = FsTone.Neutral,
                    onBrand = true,
                )
            }

            // This chip is shown only when careStore is true.
            if (clinic.careStore) {
                FsChip("诊疗 + 医养超市", FsTone.Neutral, onBrand = true)
            }

            // The bookability chip is shown either way, jade when bookable is true and risk-toned
            // when it is false.
            FsChip(
                label = if (bookable) "可预约" else "不可预约",
                tone = if (bookable) {
                    FsTone.Jade
                } else {
                    FsTone.Risk
                },
                onBrand = true,
            )
        }
    }
}
