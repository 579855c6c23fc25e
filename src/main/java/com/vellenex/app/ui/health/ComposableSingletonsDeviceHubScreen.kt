/*
 * Holds the DeviceHub screen's composable lambdas as fields of a singleton object, so each lambda
 * is created once rather than on every recomposition. heroCardLambda hands heroContentLambda to
 * FsHeroCard, which runs it as the card's column body. navChromeLambda is independent and supplies
 * the navigation chrome.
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
 * DeviceHub 页面的可组合 lambda：顶部英雄卡片与导航栏。
 */
object ComposableSingletonsDeviceHubScreen {

    /**
     * Runs in the hero card's ColumnScope, stacking three lines. The caption uses onBrandText at
     * alpha 0.62, the title is fully opaque, and the description is at 0.72, giving three levels
     * of emphasis.
     */
    internal val heroContentLambda: @Composable ColumnScope.() -> Unit = {
        // 1. 标签文案（带透明度）。
        Text(
            "物理 AI 戒指主场 · B 域证据端口",
            color = FsTheme.colors.onBrandText.copy(alpha = 0.62f),
            style = FsTheme.type.captionXs
        )

        // 2. 标题文案（加粗）。
        Text(
            "AI 戒指",
            color = FsTheme.colors.onBrandText,
            style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold)
        )

        // 3. 说明文案（带透明度）。
        Text(
            "连接、同步、能力态与质量码都在这里；实测与设备估算分列。点设备卡查看详情。",
            color = FsTheme.colors.onBrandText.copy(alpha = 0.72f),
            style = FsTheme.type.caption
        )
    }

    internal val heroCardLambda: @Composable () -> Unit = {
        FsHeroCard(content = heroContentLambda)
    }

    /**
     * The title repeats the hero heading "AI 戒指", and the route is a fixed literal rather than a
     * value passed in.
     */
    internal val navChromeLambda: @Composable () -> Unit = {
        FsNavChrome(
            route = "app/device-hub",
            title = "AI 戒指"
        )
    }
}
