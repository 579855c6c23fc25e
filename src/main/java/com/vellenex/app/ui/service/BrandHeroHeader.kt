/*
 * Draws the brand page header with a back action, followed by a hero card with a bold title and a
 * subtitle in the on-brand text colour, the subtitle at 72% alpha.
 */
package com.vellenex.app.ui.service

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsPageHeader

/** 品牌故事页头：返回与品牌主视觉卡。 */
@Composable
internal fun BrandHeroHeader(onBack: () -> Unit) {
    FsPageHeader(title = "品牌故事", onBack = onBack)
    FsHeroCard(true) {
        Text(
            "青禾 · 稳态健康",
            color = FsTheme.colors.onBrandText,
            fontWeight = FontWeight.Bold,
            style = FsTheme.type.displaySm,
        )
        Text(
            "中医现代化 · 科技守护健康",
            color = FsTheme.colors.onBrandText.copy(alpha = 0.72f),
            style = FsTheme.type.captionXs,
        )
    }
}
