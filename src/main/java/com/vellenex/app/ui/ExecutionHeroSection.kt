/*
 * Renders the execution page hero card: a title, then two side-by-side figures. One is today's
 * completed required tasks over the total; the other is the caller's preformatted seven-day
 * completion rate.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsHeroCard

/** 执行页顶部：今日必做完成数与近 7 天完成率。 */
@Composable
fun ExecutionHeroSection(totalRequired: Int, completedCount: Int, weeklyRateText: String) {
    FsHeroCard {
        Text(
            "执行记录",
            style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold),
            color = FsTheme.colors.onBrandText,
        )
        // lg spacing separates the two columns. The row does not weight them, so each column is
        // only as wide as its text.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(FsTheme.space.lg)) {
            Column {
                Text("今日必做", style = FsTheme.type.captionXs, color = FsTheme.colors.onBrandText.copy(alpha = 0.62f))
                // Both counts print as given, with no clamping. Example: 3 of 5 reads 3 / 5, and a
                // completed count above the total would print unchanged.
                Text("$completedCount / $totalRequired", style = FsTheme.type.headingSm, color = FsTheme.colors.onBrandText)
            }
            Column {
                Text("近 7 天完成率", style = FsTheme.type.captionXs, color = FsTheme.colors.onBrandText.copy(alpha = 0.62f))
                Text(weeklyRateText, style = FsTheme.type.headingSm, color = FsTheme.colors.onBrandText)
            }
        }
    }
}
