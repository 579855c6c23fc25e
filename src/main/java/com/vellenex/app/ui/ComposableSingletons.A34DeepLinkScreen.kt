/*
 * Defines two composable lambdas for the deep-link screen: a nav chrome built from the route
 * string "app/deeplink", and a rule list that renders each entry of DEEP_RULES as a row of icon
 * and caption text.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsNavChrome

/**
 * A34DeepLinkScreen 的 Compose lambda 单例。
 *
 * 包级 `internal val` 声明，编译为静态字段，仅初始化一次。
 *
 * **当前 lambda 列表**（每个对应一处）：
 *   - [deepLinkNavChrome]   —— 导航栏（静态文本 "深链验证"）
 *   - [deepRulesColumn]     —— 深链规则列表的 ColumnScope；按 i<3 渲染 Check / Remove 图标
 */

internal val deepLinkNavChrome: @Composable () -> Unit =
    { FsNavChrome("app/deeplink") }

/**
 * The body nests its own Column, so the 8dp gap between rule rows comes from this inner
 * arrangement, whatever spacing the enclosing column uses.
 */
internal val deepRulesColumn: @Composable ColumnScope.() -> Unit = {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // With five rules, indices 0 to 2 get a Check and indices 3 and 4 get a Remove, because
        // the icon choice depends only on position.
        DEEP_RULES.forEachIndexed { i, rule ->
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // The icon has no content description, and 1dp of top padding pushes the 12dp
                // glyph down inside a Top-aligned row.
                Icon(
                    if (i < 3) Icons.Default.Check else Icons.Default.Remove,
                    null, Modifier.padding(top = 1.dp).size(12.dp),
                    tint = FsTheme.colors.brand
                )
                Spacer(Modifier.width(8.dp))
                // Rule text uses ink at 65% alpha, while the icons use the brand color.
                Text(rule, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
            }
        }
    }
}
