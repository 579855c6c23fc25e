/*
 * Holds fixed composable content for the herb archive screen as object fields, so each lambda is
 * created once: a selected gold chip and a muted caption.
 */
package com.vellenex.app.ui.herbs

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone

internal object `ComposableSingletons$A70HerbArchiveScreenKt` {
    /**
     * Gold, pre-selected chip labelled "go identify".
     */
    internal val `lambda$111653480`: @Composable () -> Unit = {
        FsChip(
            "去识别",
            FsTone.Gold,
            selected = true
        )
    }

    /**
     * Caption: results are candidates with common look-alikes, with no dose or prescription, and
     * need pharmacist review.
     */
    internal val `lambda$1430743157`: @Composable ColumnScope.() -> Unit = {
        Text(
            "拍中药饮片或药用植物，给出候选与常见混淆品；不给剂量与处方，需中药师复核。",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs
        )
    }
}
