package com.vellenex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.vellenex.app.core.design.FsTheme

/**
 * Static caption in captionXs at 45% ink alpha; it takes no parameters.
 */
internal val foundationFactorsLabel: @Composable () -> Unit = {
    Text(
        "执行 / 结果 / 资料完整度 / 其他影响因素",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.45f)
    )
}
