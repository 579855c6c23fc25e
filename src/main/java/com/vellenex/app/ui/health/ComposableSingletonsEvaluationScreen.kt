/*
 * Holds the evaluation screen's disclaimer as one shared composable lambda.
 */
package com.vellenex.app.ui.health

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

/**
 * Emits two captions with no container of their own, so the caller's layout stacks them; the
 * second note is fainter (alpha 0.45 against 0.65).
 */
internal val evaluationDisclaimer: @Composable () -> Unit = {
    // 免责
    Text(
        text = "基础达标只表示可以讨论疾病处方加量，不表示疾病好转或改善；覆盖不足只限制依赖它的评价，不据此判定方案有效或无效。",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.65f),
    )
    Text(
        text = "只读本机样本 · 不替代诊断",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.45f),
    ) }
