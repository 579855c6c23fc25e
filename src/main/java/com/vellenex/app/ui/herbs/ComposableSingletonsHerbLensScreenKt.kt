/*
 * Holds fixed composable content for the herb lens screen: two selected jade chips, for the
 * pharmacopoeia and the herb archive, and a block of numbered photo tips.
 */
package com.vellenex.app.ui.herbs

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone

internal object `ComposableSingletons$HerbLensScreenKt` {
    internal val `lambda$-121827409`: @Composable () -> Unit = {
        FsChip(
            "中国药典 2020",
            FsTone.Jade,
            selected = true
        )
    }

    internal val `lambda$883311886`: @Composable () -> Unit = {
        FsChip(
            "本草档案",
            FsTone.Jade,
            selected = true
        )
    }

    /**
     * `HerbTipRow` receives each step number as a string: frame the subject large, use natural
     * light without flash, and add a cross-section, leaf underside or flower.
     */
    internal val `lambda$-1078175713`: @Composable ColumnScope.() -> Unit = {
        HerbTipRow(
            "1",
            "饮片平铺、植物取特写，主体占画面一半以上"
        )
        HerbTipRow(
            "2",
            "自然光下拍摄，避免闪光灯直射与强反光"
        )
        HerbTipRow(
            "3",
            "补一张断面、叶背或花，能明显提高准确率"
        )
    }
}
