package com.vellenex.app.ui.service

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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

/** Hardware overview section card content. */
internal val brandHardwareSectionContent: @Composable ColumnScope.() -> Unit = {
    Text(
        "戒指持续觉察，神论三层负责理解，四位一体校验证据，五法协同落到今天。",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.6f)
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Each of the five steps gets weight(1f), so all columns share the row width equally. The
        // list order is also the display order and sets the numbers shown above each label.
        listOf("终端觉察", "神论三层", "四位一体", "五法协同", "稳态重建").forEachIndexed { i, step ->
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(10.dp))
                    .background(FsTheme.colors.cardAlt)
                    .padding(vertical = 6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // The badge number comes from list position, so the first step shows 1 and the
                // fifth shows 5. Reordering the list renumbers the steps.
                Text(
                    "${i + 1}",
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.brand
                )
                // The narrow equal-width columns fit single-line labels, so a longer label stays
                // on one line rather than growing its column's height.
                Text(
                    step,
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                    maxLines = 1
                )
            }
        }
    }
    Text(
        "当前主线：心电戒指 V80；脑电眼罩为研发预留，验证前不展示采集能力。",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.45f)
    )
}
