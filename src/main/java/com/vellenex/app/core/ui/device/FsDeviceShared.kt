package com.vellenex.app.core.ui.device

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

/** 设备类页面的免责脚注。 */
internal val fsDeviceSharedLambda: @Composable () -> Unit = {
    Text(
        text = "非健康指标 · 当前范围以标注为准",
        color = FsTheme.colors.inkA(0.40f), style = FsTheme.type.captionXs,
    )
}
