/*
 * Renders the coordination header as a hero card whose headline and caption both switch on count:
 * at zero both show empty-state prompts, otherwise the headline joins episodeNames and the caption
 * states the count.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsHeroTopRow

@Composable
fun A30CoordinationHeaderSection(
    count: Int,
    episodeNames: List<String>,
) {
    Column {
        FsHeroCard(true) {
            FsHeroTopRow("多病种协调")
            // Count and names arrive separately, so a nonzero count with an empty list gives a
            // blank headline, while ["A", "B"] gives "A + B".
            Text(
                if (count == 0) "尚无在服方案" else episodeNames.joinToString(" + "),
                color = FsTheme.colors.onBrandText,
                style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold),
            )
            Text(
                if (count == 0) "协调计划需至少 1 个在服方案；先选择目标并确认套餐。"
                else "$count 个套餐 · 合并证据、检查冲突；医疗决定不自动合并",
                color = FsTheme.colors.onBrandText.copy(alpha = 0.72f),
                style = FsTheme.type.captionXs,
            )
        }
    }
}
