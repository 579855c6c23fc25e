/*
 * Renders a section card where the user picks one followed disease to track. Focus ids are
 * resolved through TcmCatalog and shown as chips, or as a hint when none resolve, and the header
 * link calls onOpenConditions. The composable keeps no selection state: the caller passes
 * selectedId and updates it from onPickDisease, which receives the tapped disease id.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.tcm.TcmCatalog

@Composable
fun ReverseTrackingDiseasePickerSection(
    focusIds: List<String>,
    selectedId: String?,
    onPickDisease: (String) -> Unit,
    onOpenConditions: () -> Unit,
) {
    // Ids missing from the catalog are dropped silently and focusIds order is kept, so ["a",
    // "unknown"] yields one disease; duplicate ids would give duplicate chips.
    val focusDiseases = focusIds.mapNotNull { TcmCatalog.diseasesById[it] }

    FsSectionCard(
        title = "跟踪病种",
        action = {
            Text(
                text = "病种库 ›",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.brand,
                modifier = Modifier
                    .clickable(onClick = onOpenConditions)
                    .padding(start = FsTheme.space.xs),
            )
        },
    ) {
        // Also true when every focus id is unknown to the catalog, not only when focusIds is
        // empty.
        if (focusDiseases.isEmpty()) {
            Text(
                text = "尚未关注慢病：到慢病目录选择一个后再开始跟踪。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f),
            )
        } else {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(FsTheme.space.xs),
                verticalArrangement = Arrangement.spacedBy(FsTheme.space.xs),
                modifier = Modifier.fillMaxWidth(),
            ) {
                focusDiseases.forEach { disease ->
                    val isSelected = disease.id == selectedId
                    FsChip(
                        text = "${disease.name.substringBefore("（")} · ${disease.tier} 级",
                        tone = if (isSelected) FsTone.Jade else FsTone.Neutral,
                        onClick = { onPickDisease(disease.id) },
                        selected = isSelected,
                    )
                }
            }
        }

        // This caption sits outside the if/else, so it shows in both the empty and the chip
        // states.
        Text(
            text = "层级决定说明：「逆转」只指批准窗口内指标进入目标区间并维持；未达窗口只记改善或随访。 A 级可设逆转目标，B 级只设改善目标，C 级只做随访协同。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }
}
