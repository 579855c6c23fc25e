/*
 * Holds fixed Text lambdas for the sport screen: a muted step unit caption, a close label and a
 * daily step goal title.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

internal val `sportScreenStepCaptionLambda`: @Composable () -> Unit = {
    Text(
        text = "步",
        color = FsTheme.colors.inkA(0.45f),
        style = FsTheme.type.captionXs,
    )
}

/**
 * The RowScope receiver lets this fit row-scoped content slots, such as a button's content.
 */
internal val `sportScreenCloseButtonLambda`: @Composable() (RowScope.() -> Unit) = {
    Text(
        text = "关闭",
    )
}

internal val `sportScreenDailyStepGoalLambda`: @Composable () -> Unit = {
    Text(
        text = "每日步数目标",
    )
}
