/*
 * Shows a card of four response levels, each drawn as a chip whose colour comes from levelTone.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone

/** SLA 等级到配色的映射：P0 风险、P1 金、P2 信息、其余翠。 */
private fun levelTone(level: String): FsTone = when (level) {
    "P0" -> FsTone.Risk
    "P1" -> FsTone.Gold
    "P2" -> FsTone.Info
    else -> FsTone.Jade
}

/** 工单响应等级卡片。 */
@Composable
fun A20SupportSlaSection() {
    FsSectionCard(
        title = "工单响应等级",
        subtitle = { Text("缺件错件为 P1；P0 当日响应", fontSize = 12.sp) },
    ) {
        Row { FsChip("P0", levelTone("P0")) }
        Row { FsChip("P1", levelTone("P1")) }
        Row { FsChip("P2", levelTone("P2")) }
        // P3 matches no named branch and falls to else, so it gets Jade, like any other unlisted
        // level string.
        Row { FsChip("P3", levelTone("P3")) }
    }
}
