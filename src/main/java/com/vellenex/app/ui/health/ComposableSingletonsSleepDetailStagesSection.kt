/*
 * Holds fixed composable lambdas for the sleep detail stages section: neutral status chips for an
 * unsupported device and for no records, plus three unit or source captions. None take parameters
 * or read state, so each renders the same content wherever it is passed.
 */
package com.vellenex.app.ui.health

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

internal val `sleepDetailUnsupportedDeviceChipLambda`: @Composable () -> Unit = {
    FsStatusChip(
        text = "当前设备不支持",
        tone = FsTone.Neutral,
    )
}

/**
 * Muted caption style is ink at 0.45 alpha with extra-small type; the other captions here repeat
 * it by hand, so a style change must be copied to each.
 */
internal val `sleepDetailUnitCaptionLambda`: @Composable () -> Unit = {
    Text(
        text = "单位：分钟",
        color = FsTheme.colors.inkA(0.45f),
        style = FsTheme.type.captionXs,
    )
}

internal val `sleepDetailSyncCaptionLambda`: @Composable () -> Unit = {
    Text(
        text = "设备同步 · 分段绘制",
        color = FsTheme.colors.inkA(0.45f),
        style = FsTheme.type.captionXs,
    )
}

internal val `sleepDetailMinuteCaptionLambda`: @Composable () -> Unit = {
    Text(
        text = "分钟",
        color = FsTheme.colors.inkA(0.45f),
        style = FsTheme.type.captionXs,
    )
}

internal val `sleepDetailEmptyRecordChipLambda`: @Composable () -> Unit = {
    FsStatusChip(
        text = "暂无记录",
        tone = FsTone.Neutral,
    )
}
