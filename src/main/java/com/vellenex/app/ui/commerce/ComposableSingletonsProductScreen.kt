/*
 * Keeps one shared composable lambda that draws a single caption about an incomplete product
 * record inside a column.
 */
package com.vellenex.app.ui.commerce

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.vellenex.app.core.design.FsTheme

/**
 * FsSectionCard 中商品档案提示的 lambda 单例。
 * 文案为常量、无捕获，故复用同一实例。
 */
internal object ComposableSingletonsProductScreen {
    val lambda_1987202466: @Composable ColumnScope.() -> Unit =
        @Composable {
            // Ink alpha 0.55 here, slightly darker than the 0.5 used by the checkout captions.
            Text(
                text = "该商品的完整档案尚在补齐；不编造功效与用法，购买前以实际标签与客服确认为准。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.55f)
            )
        }
}
