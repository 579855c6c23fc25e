/*
 * Draws one category chip for each lazy-list index. It reads the (key, label) pair at that index,
 * tints the chip Jade when the shared category state equals the key, and gives it a click action
 * that writes the key back to the state.
 */
package com.vellenex.app.ui.commerce

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone

/**
 * [DiscoverScreen] 类目列表的 content 槽位：
 *  - 把条目解构为 `(k, label)`；当前类目 == k → Jade，否则 Neutral；
 *  - 点击回调用 remember(k) 缓存稳定引用，回写当前类目到 mutable state。
 */
internal class DiscoverCategoryItem(
    private val items: List<Pair<String, String>>,
    private val category: MutableState<String>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Throws if the index is outside items, so the list's item count must equal items.size.
        val (k, label) = items[index]
        // Reading category.value here subscribes the chip to the state, so a new selection
        // recomposes and retints each visible chip.
        FsChip(
            label = label,
            tone = if (category.value == k) FsTone.Jade else FsTone.Neutral,
            onClick = remember(k) { DiscoverCategoryAction(k, category) },
        )
    }
}
