/*
 * Holds two prebuilt Composable pieces for the sleep detail notes section, each created once as a
 * JvmField singleton. One is a neutral status chip. The other is a ColumnScope paragraph styled
 * from FsTheme when it composes.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

internal object ComposableSingletonsSleepDetailNotesSection {
    @JvmField
    val sleepNotesChipLambda: @Composable (() -> Unit) = {
        FsStatusChip(label = "夜间分期见上方", tone = FsTone.Neutral)
    }

    /**
     * Line height is set to 18.sp on captionXs because this is a long multi-line paragraph. It
     * uses 0.65 ink alpha, darker than the 0.45 device caption.
     */
    @JvmField
    val sleepNotesTextLambda: @Composable (ColumnScope.() -> Unit) = {
        Text(
            "官方「长睡眠」指夜间主睡眠的连续分期记录，已在上方睡眠分期曲线与占比中展示。戒指 / 手链不提供独立日间小睡记录，本页不以其他数据替代或补造。",
            style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
            color = FsTheme.colors.inkA(0.65f),
        )
    }
}
