/*
 * Draws a clickable deck card that opens the rebuild route and shows progress through six stages
 * as a row of bar segments. Below the bar, a caption names the current stage block, or a fallback
 * when there is none, and the gate label appears only while the process is not done.
 */
package com.vellenex.app.ui.steady

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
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

@Composable
internal fun SteadyFrameworkDeckRebuildSection(view: com.vellenex.app.domain.theory.SteadyFramework.View, done: Boolean, current: Int, block: com.vellenex.app.domain.theory.SteadyFramework.StageBlock?, onNavigate: (String) -> Unit) {
    // 进程条
    DeckBlock(title = "稳态重建", subtitle = "进程阶段", onClick = { onNavigate("app/steady/rebuild") }) {
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
            // The segment count is fixed at 6, the same total printed in the caption.
            for (i in 0 until 6) {
                // With current = 2, segments 0 and 1 are brand-coloured, segment 2 is gold, and
                // segments 3–5 use the control background.
                val running = i < current; val active = i == current
                Box(Modifier.weight(1f).height(4.dp).clip(RoundedCornerShape(2.dp)).background(if (running) FsTheme.colors.brand else if (active) FsTheme.colors.gold else FsTheme.colors.controlBg))
            }
        }
        // The index is zero-based, so an index of 2 prints as stage 3/6.
        Text(text = block?.let { "第 ${it.index + 1}/6 阶段 · ${it.userTitle}" } ?: "尚未生成阶段", modifier = Modifier.padding(top = 4.dp), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.inkA(0.8f))
        if (!done) Text(text = view.gate.label, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
    }

}
