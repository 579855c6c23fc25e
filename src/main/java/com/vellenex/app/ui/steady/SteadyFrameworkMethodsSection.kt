/*
 * Renders one card per method in the view, each with a chip showing whether it is active, the
 * method's plain description, its summary and a coverage line. Actions and stop conditions appear
 * only for active methods, and the sub-indicator rows come after bookkeeping entries are filtered
 * out.
 */
package com.vellenex.app.ui.steady

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.content.SteadyCopy
import com.vellenex.app.domain.theory.SteadyFramework

/** Method cards with status chip, actions, stop conditions and up to four visible sub-indicators. */
@Composable
fun SteadyFrameworkMethodsSection(view: SteadyFramework.View) {
    // An empty methods list renders nothing, not even an empty card.
    view.methods.forEach { m ->
        FsSectionCard(
            title = m.title,
            trailing = {
                FsStatusChip(
                    if (m.active) "有动作" else "暂无动作",
                    tone = if (m.active) FsTone.Jade else FsTone.Neutral,
                )
            },
        ) {
            Text(SteadyCopy.methodPlain(m.method), style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
            Text(m.summary, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.inkA(0.65f), modifier = Modifier.padding(top = 4.dp))

            if (m.active) {
                m.actions.forEach { Text("· $it", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f)) }
                // Stop conditions are joined with a full-width semicolon into a single
                // warn-coloured line, so ["A", "B"] ends in A；B, and an empty list skips the line
                // entirely.
                if (m.stopConditions.isNotEmpty()) {
                    Text(
                        "出现以下情况先停：${m.stopConditions.joinToString("；")}",
                        style = FsTheme.type.captionXs, color = FsTheme.colors.warn,
                        modifier = Modifier.padding(top = 2.dp),
                    )
                }
            }
            Text("${m.coverage} · 对应指标见下", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
                modifier = Modifier.padding(top = 2.dp))

            // Bookkeeping entries (priority, burden, actions, stop) are already shown above.
            val subs = m.subIndicators.filterNot {
                it.id.endsWith("_priority") || it.id.endsWith("_burden")
                    || it.id.endsWith("_actions") || it.id.endsWith("_stop")
            }
            // The limit of four applies after filtering, so with six entries of which two end in
            // _stop, the remaining four all show.
            subs.take(4).forEach { s -> SubRow(s) }
        }
    }
}
