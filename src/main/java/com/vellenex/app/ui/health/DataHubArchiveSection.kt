/*
 * Renders a card with one row per DATA_TOOLS entry, asking the supported predicate whether each
 * row is enabled and navigates to its route via onNavigate, or is shown dimmed with no click
 * action; a fixed caption closes the card.
 */
package com.vellenex.app.ui.health

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard

/** 档案与专项：档案/专项入口 + 不计入资料完整度的说明。 */
@Composable
fun DataHubArchiveSection(supported: (DataEntry) -> Boolean, onNavigate: (String) -> Unit) {
    FsSectionCard(title = "档案与专项", {}) {
        DATA_TOOLS.forEach { tool ->
            val sup = supported(tool)
            // The single supported result drives the label, text alpha, enabled flag and onClick
            // together, so they cannot disagree.
            FsListRow(
                title = tool.label,
                sub = tool.desc,
                trailing = {
                    Text(
                        if (sup) "进入" else "不支持",
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                        color = FsTheme.colors.inkA(if (sup) 0.80f else 0.45f),
                    )
                },
                enabled = sup,
                // 不支持的入口不可点击
                onClick = if (sup) { { onNavigate(tool.route) } } else null,
            )
        }
        // Shown once after all rows, whether or not any tool is supported.
        Text(
            "这些是档案/专项入口，不计入资料完整度；无对应设备能力时不展示可点击入口。",
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
        )
    }
}
