/*
 * Holds fixed composable content blocks for brand and business sections, each stored once in a val
 * so the same lambda instance can be passed on every recomposition. Three ColumnScope blocks pair
 * an InfoFigure with a caption, a GoldWarnBar, or both. Four no-argument blocks draw a 16 dp gold
 * icon, and four draw one line of brand or contact text. The blocks share no state and take
 * colours, spacing and type from FsTheme when they compose.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellenex.app.R
import com.vellenex.app.core.design.FsTheme

internal object `ComposableSingletons$BrandBusinessSectionsKt` {
    /**
     * The ColumnScope receiver stacks the figure and caption vertically. The caption's top padding
     * of FsTheme.space.sm separates it from the figure, and inkA is given 0.65f to dim it.
     */
    internal val `lambda$285379720`: @Composable ColumnScope.() -> Unit = {
        InfoFigure(R.drawable.architecture, "平台架构图")
        Text(
            "五层架构：终端感知 → 连接边缘 → 数据中台 → 应用套餐 → 供应链，支撑从设备数据到套餐服务的完整流程。",
            Modifier.padding(top = FsTheme.space.sm),
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs
        )
    }

    /**
     * InfoFigure gets a third argument here, a disclaimer. A GoldWarnBar follows the caption with
     * a fixed 8 dp gap rather than a theme spacing step.
     */
    internal val `lambda$1797027642`: @Composable ColumnScope.() -> Unit = {
        InfoFigure(R.drawable.operation_loop, "运营循环图", "商业规划示意，非承诺")
        Text(
            "涵盖运营总流程、四类角色协同、套餐运营逻辑、30-40-30 经营纪律与三年规模路径。",
            Modifier.padding(top = FsTheme.space.sm),
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs
        )
        GoldWarnBar(
            text = "：本区块经营纪律与规模路径为商业规划示意，未经广告审查不得作为对外宣传素材使用。",
            modifier = Modifier.padding(top = 8.dp)
        )
    }

    /**
     * This block has no caption, so the warning bar sits 8 dp below the figure itself.
     */
    internal val `lambda$-897556700`: @Composable ColumnScope.() -> Unit = {
        InfoFigure(R.drawable.funding, "融资路径图", "商业规划示意，非承诺")
        GoldWarnBar(
            text = "：本页融资与商业规划内容为未经广告审查的示意资料；商业规划示意非承诺，不构成对收益、进度或融资结果的任何保证。",
            modifier = Modifier.padding(top = 8.dp)
        )
    }

    /**
     * contentDescription is null, so accessibility services treat the icon as decorative.
     */
    internal val `lambda$660302095`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Home,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = FsTheme.colors.gold
        )
    }

    /**
     * copy(alpha = 0.85f) builds a new Color and leaves the theme's onBrandText value untouched.
     */
    internal val `lambda$1710171310`: @Composable () -> Unit = {
        Text(
            "出品公司：青禾示例集团 · 官网 brand.example",
            color = FsTheme.colors.onBrandText.copy(alpha = 0.85f),
            style = FsTheme.type.bodySm
        )
    }

    internal val `lambda$675853752`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Star,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = FsTheme.colors.gold
        )
    }

    internal val `lambda$282854807`: @Composable () -> Unit = {
        Text(
            "产品品牌：青禾",
            color = FsTheme.colors.onBrandText.copy(alpha = 0.85f),
            style = FsTheme.type.bodySm
        )
    }

    /**
     * This draws the same Star icon as the earlier block, but it is a separate val and instance.
     */
    internal val `lambda$-1266324713`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Star,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = FsTheme.colors.gold
        )
    }

    internal val `lambda$-1659323658`: @Composable () -> Unit = {
        Text(
            "系统全称：青禾 AI电商（稳态健康 AI 电商平台）",
            color = FsTheme.colors.onBrandText.copy(alpha = 0.85f),
            style = FsTheme.type.bodySm
        )
    }

    internal val `lambda$1086464118`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Phone,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = FsTheme.colors.gold
        )
    }

    /**
     * The contact line is a literal, so changing it means editing this string.
     */
    internal val `lambda$693465173`: @Composable () -> Unit = {
        Text(
            "联系方式：李青 10000000000",
            color = FsTheme.colors.onBrandText.copy(alpha = 0.85f),
            style = FsTheme.type.bodySm
        )
    }
}
