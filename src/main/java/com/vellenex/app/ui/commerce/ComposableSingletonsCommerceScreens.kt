/*
 * Keeps one shared composable lambda that draws two fixed caption lines at half ink alpha, and
 * exposes it as a ColumnScope extension so the captions stack inside the caller's column.
 */
package com.vellenex.app.ui.commerce

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.vellenex.app.core.design.FsTheme

/**
 * FsSectionCard 中两条提示文案的 lambda 单例。
 * 文案为常量、无捕获，故复用同一实例。
 */
internal object ComposableSingletonsCommerceScreens {
    /**
     * Built once on first access to the object, so each call draws with this same instance.
     */
    val lambda_1769816924: @Composable ColumnScope.() -> Unit =
        @Composable {
            Text(
                text = "按收款主体拆子单；支付完成后在「我的订单」查看配送与售后。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.5f)
            )
            Text(
                text = "药品与饮片不进购物袋，需走医药专区并完成审方。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.5f)
            )
        }
}

/** 结算页「收款与售后」卡的说明文案。 */
@Composable
internal fun ColumnScope.PaymentAndAfterSalesContent() {
    // The receiver is passed explicitly because a stored extension lambda takes its ColumnScope as
    // the first argument when invoked as a value.
    ComposableSingletonsCommerceScreens.lambda_1769816924(this)
}
