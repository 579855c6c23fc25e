/*
 * Renders a tappable deck card that summarizes progress for each method in the supplied view. Each
 * entry in view.methods gets one equal-width cell, colored and labeled from its (done, total) pair
 * in methodProgress. A fixed guidance line follows, and a second note appears only while
 * isComplete is false. The composable holds no state of its own apart from the remembered click
 * lambda, and tapping the card passes a fixed route string to onNavigate.
 */
package com.vellenex.app.ui.steady

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.data.model.WuMethod
import com.vellenex.app.domain.theory.SteadyFramework

/**
 * The subtitle shows completed against a fixed denominator of 5, whatever the size of
 * view.methods. methodProgress maps each method to a (done, total) pair.
 */
@Composable
internal fun SteadyFrameworkDeckMethodsSection(
    view: SteadyFramework.View,
    isComplete: Boolean,
    completed: Int,
    methodProgress: Map<WuMethod, Pair<Int, Int>>,
    onNavigate: (String) -> Unit,
) {
    // The click lambda is remembered with onNavigate as its key, so it is rebuilt only when the
    // caller passes a different onNavigate.
    DeckBlock(
        title = "五法协同",
        subtitle = "$completed/5 覆盖",
        onClick = remember(onNavigate) { { onNavigate("app/steady/methods") } },
    ) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            view.methods.forEach { block ->
                val (done, total) = methodProgress[block.method] ?: Pair(0, 0)
                // weight(1f) splits the row width evenly among all method cells.
                Column(
                    modifier =
                        Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(8.dp))
                            .background(
                                if (total > 0) {
                                    FsTheme.colors.brandTint
                                } else {
                                    FsTheme.colors.controlBg
                                },
                            )
                            .padding(vertical = 4.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = block.method.displayName,
                        color =
                            if (total > 0) {
                                FsTheme.colors.brand
                            } else {
                                FsTheme.colors.inkA(0.45f)
                            },
                        maxLines = 1,
                        style = FsTheme.type.captionXs,
                    )
                    Text(
                        text = if (total > 0) "$done/$total" else "—",
                        color =
                            if (total > 0) {
                                FsTheme.colors.brand
                            } else {
                                FsTheme.colors.inkA(0.45f)
                            },
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    )
                }
            }
        }
        Text(
            text = "先安神：固定起床、睡前安神；再依次解郁、开窍、定志、养正。",
            modifier = Modifier.padding(top = 4.dp),
            color = FsTheme.colors.inkA(0.55f),
            style = FsTheme.type.captionXs,
        )
        // The caveat about how tasks are counted is hidden once isComplete is true.
        if (!isComplete) {
            Text(
                text = "按今日真实任务统计；未建立不等于缺失，不为完整度编造任务，也不由五法改药。",
                modifier = Modifier.padding(top = 4.dp),
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        }
    }
}
