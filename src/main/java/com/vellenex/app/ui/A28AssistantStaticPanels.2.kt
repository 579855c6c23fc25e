package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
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
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.MockAssistant

internal val statusChipLambda: @Composable () -> Unit = {
    FsStatusChip(label = "\u53ea\u8bfb\u672c\u673a\u6837\u672c \u00b7 \u4e0d\u66ff\u4ee3\u8bca\u65ad", tone = FsTone.Gold)
}

/**
 * Receiver is FlowRowScope, so this runs only inside a FlowRow; one chip per
 * MockAssistant.actionLevels entry, in list order, and an empty list draws nothing.
 */
internal val levelChipsLambda: @Composable FlowRowScope.() -> Unit = {
    for (level in MockAssistant.actionLevels) {
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(FsTheme.shape.chip))
                .background(
                    when (assistantLevelTone(level.key)) {
                        // Any tone other than Info, Gold or Risk gets the neutral control
                        // background.
                        FsTone.Info -> FsTheme.colors.infoSoft
                        FsTone.Gold -> FsTheme.colors.goldSoft
                        FsTone.Risk -> FsTheme.colors.riskSoft
                        else -> FsTheme.colors.controlBg
                    },
                )
                .padding(horizontal = 8.dp, vertical = 4.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Text(
                level.label,
                style = FsTheme.type.captionXs,
                fontWeight = FontWeight.Medium,
                color = when (assistantLevelTone(level.key)) {
                    // Both whens map assistantLevelTone of the same key, so a tone added to one
                    // needs its pair in the other.
                    FsTone.Info -> FsTheme.colors.info
                    FsTone.Gold -> FsTheme.colors.goldDeep
                    FsTone.Risk -> FsTheme.colors.risk
                    else -> FsTheme.colors.inkA(0.65f)
                },
            )
        }
    }
}
