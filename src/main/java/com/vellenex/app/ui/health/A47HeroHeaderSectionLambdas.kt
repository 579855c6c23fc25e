/*
 * Builds the recommendation hero header's content: a top row with an eyebrow and a source chip,
 * then a bold headline and a caption on the matching basis. HeroCardBody passes
 * HeroTopRowSourceChip as FsHeroTopRow's trailing slot.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsHeroTopRow
import com.vellenex.app.core.ui.FsSourceChip
import com.vellenex.app.core.ui.FsDataSource

/**
 * Tags the top row with FsDataSource.Mock and a fixed Chinese label.
 */
internal val HeroTopRowSourceChip: @Composable
    () -> Unit = {
    FsSourceChip(
        source = FsDataSource.Mock,
        label = "已发布模板目录 · 本机目标"
    )
}

/**
 * Both texts use onBrandText, with the caption dimmed to 0.72 alpha beneath the bold displaySm
 * headline.
 */
internal val HeroCardBody: @Composable ColumnScope.() -> Unit = {
    FsHeroTopRow(
        eyebrow = "匹配依据",
        trailing = HeroTopRowSourceChip
    )
    val style = FsTheme
        .type.displaySm.copy(
            fontWeight = FontWeight
                .Bold
        )
    Text(
        "为当前目标匹配的下一步",
        style = style,
        color = FsTheme
            .colors.onBrandText
    )
    val captionXs = FsTheme
        .type.captionXs
    Text(
        "依据解读结果与四类资料待补项（神=心神情绪、食=饮食习惯、境=环境作息、体=身体体征），按已批准模板做六步匹配；只推荐已批准模板、套餐与服务。",
        style = captionXs,
        color = FsTheme.colors
            .onBrandText.copy(
                alpha = 0.72f
            )
    )
}
