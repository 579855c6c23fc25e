package com.vellenex.app.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone

/** 空的脚手架内容。 */
internal val scaffoldSlot: @Composable (ColumnScope.() -> Unit) = {
}

/** 「整体失序」纯展示标签。 */
internal val chipOverallSlot: @Composable (() -> Unit) = {
    FsChip(text = "整体失序", tone = FsTone.Gold, selected = true)
}

/** 分区卡中的病种说明。 */
internal val sectionCardHintSlot: @Composable (ColumnScope.() -> Unit) = {
    Text(
        text = "系统不会自动猜病种。先从病种库确认本人关注方向，或继续整体稳态观察。",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.58f),
    )
}
