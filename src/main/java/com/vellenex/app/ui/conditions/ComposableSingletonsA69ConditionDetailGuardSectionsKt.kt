package com.vellenex.app.ui.conditions

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone

/** Notice for a condition that isn't published (or is paused): only catalogue info is shown. */
internal val unpublishedNotice: @Composable ColumnScope.() -> Unit = {
    val captionXs = FsTheme.type.captionXs
    Text(
        text = "\u8be5\u75c5\u79cd\u5c1a\u672a\u53d1\u5e03\uff08\u6216\u5df2\u6682\u505c\uff09\uff0c\u4ec5\u5c55\u793a\u76ee\u5f55\u4fe1\u606f\uff1b\u65b9\u6848\u3001\u8c03\u7406\u65b9\u3001\u836f\u6750\u4e0e\u8bca\u6240\u5165\u53e3\u6682\u4e0d\u5f00\u653e\u3002",
        color = FsTheme.colors.goldDeep,
        style = captionXs,
    )
}

/** "\u9996\u5c4f\u5fc5\u8bfb" status chip. */
internal val mustReadChip: @Composable () -> Unit = {
    FsChip("\u9996\u5c4f\u5fc5\u8bfb", FsTone.Gold, selected = true)
}

/** Data-scope note followed by the "\u8d44\u6599\u4e0d\u8db3\u65f6\u53ea\u63d0\u793a\u8865\u8d44\u6599" chip. */
internal val dataScopeNote: @Composable ColumnScope.() -> Unit = {
    val captionXs = FsTheme.type.captionXs
    Text(
        text = "\u4ec5\u5f15\u7528\u5df2\u6388\u6743\u7684\u8d44\u6599\u3001\u57fa\u7ebf\u4e0e\u5f53\u524d\u6307\u6807\uff1b\u5bb6\u5c5e\u9700\u672c\u4eba\u6388\u6743\u3002\u5f53\u524d\u6682\u672a\u63a5\u5165\u4e2a\u4f53\u6570\u636e\uff0c\u4e0d\u5c55\u793a\u4efb\u4f55\u63a8\u65ad\u6570\u503c\u3002",
        color = FsTheme.colors.inkA(0.65f),
        style = captionXs,
    )
    FsChip("\u8d44\u6599\u4e0d\u8db3\u65f6\u53ea\u63d0\u793a\u8865\u8d44\u6599", FsTone.Gold, selected = true)
}
