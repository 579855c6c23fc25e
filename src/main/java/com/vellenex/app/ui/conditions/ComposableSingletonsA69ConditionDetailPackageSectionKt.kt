package com.vellenex.app.ui.conditions

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable

import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone

/** Fixed method chips shown in a flow row of the package section. */
@OptIn(ExperimentalLayoutApi::class)
internal val packageMethodChips: @Composable FlowRowScope.() -> Unit = {
    listOf(
        "\u4e09\u5c42\u89e3\u8bfb\uff08\u6574\u4f53\u72b6\u6001 / \u5173\u8054\u5047\u8bbe / \u5177\u4f53\u6307\u6807\uff09",
        "\u56db\u4f4d\u4e00\u4f53\uff08\u795e/\u98df/\u5883/\u4f53 \u56db\u7c7b\u8d44\u6599\uff09",
        "\u4e94\u6cd5\u534f\u540c\uff08\u4e94\u7c7b\u53ef\u6267\u884c\u52a8\u4f5c\uff09",
        "\u7a33\u6001\u91cd\u5efa\u8fdb\u7a0b",
    ).forEach { label ->
        FsChip(label, FsTone.Jade, selected = true)
    }
}
