/*
 * Keeps one shared instance of a section-card body lambda that shows a dimmed extra-small caption,
 * so callers reuse the same lambda instead of building a new one on each composition.
 */
package com.vellenex.app.ui.theory

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

internal object `ComposableSingletons$SteadyModelSectionKt` {
    // Section card content shown while no device records are available.
    val `lambda$1302071477`: @Composable ColumnScope.() -> Unit = {
        Text(
            "\u5c1a\u65e0\u53ef\u7528\u8bbe\u5907\u8bb0\u5f55：同步戒指数据后自动计算 24 项指标。缺失不补 0，也不输出结论。",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs
        )
    }
}
