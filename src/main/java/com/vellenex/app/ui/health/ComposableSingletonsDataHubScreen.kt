/*
 * Holds fixed composable pieces for the data tab: a title block for the hero card, the card that
 * hosts it, and the top navigation bar titled to match.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsNavChrome
import com.vellenex.app.core.ui.FsHeroCard

/**
 * Each property is a stateless composable value created once with the object, so callers get the
 * same instance on every recomposition.
 */
internal object `ComposableSingletons$DataHubScreenKt` {
    /**
     * 数据中心·总览 —— 品牌 Hero 卡的标题与说明。
     */
    internal val `lambda$_1975072680`: @Composable ColumnScope.() -> Unit = {
        val style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold)
        Text(text = "指标与档案",
            color = FsTheme.colors.onBrandText,
            style = style)
        val caption = FsTheme.type.caption
        Text(text = "先看数据质量与覆盖，再进入单个指标；周报 / 月报从「概览 › 健康报告」进入。未知不等于正常。",
            color = FsTheme.colors.onBrandText.copy(alpha = 0.72f),
            style = caption)
    }

    /**
     * Passes the title block above as the card's content, so the card's title and caption come
     * only from that block.
     */
    internal val `lambda$_1238798301`: @Composable () -> Unit = { FsHeroCard(true, `lambda$_1975072680`) }

    /**
     * 数据 Tab 的顶部导航栏。
     */
    internal val `lambda$255114148`: @Composable () -> Unit = {
        FsNavChrome("app/data", title = "指标与档案")
    }
}
