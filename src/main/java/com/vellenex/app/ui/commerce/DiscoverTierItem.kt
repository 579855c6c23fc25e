/*
 * Draws one package-tier chip for each lazy-list index. It shows the tier name and a starting
 * price, and every chip opens the same package screen.
 */
package com.vellenex.app.ui.commerce

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.model.PackageTier

/**
 * [DiscoverScreen] 方案条列表的 content 槽位：把方案中必选组件的价格加总，
 * 合计为正时把名称与「xx 起」拼接，否则只显示名称；点击跳转 [onOpenPackages]。
 */
internal class DiscoverTierItem(
    private val items: List<PackageTier>,
    private val onOpenPackages: () -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val tier = items[index]
        // Only required components count. For example, required prices of 1200 and 800 fen give a
        // lead of 2000, and optional ones are ignored.
        val lead = tier.components.filter { it.required }.sumOf { it.priceFen }
        // When there are no required components, or their sum is zero, the chip shows the bare
        // tier name with no price.
        val text = if (lead > 0) "${tier.name} · ${yuanFen(lead)} 起" else tier.name
        FsChip(label = text, tone = FsTone.Jade, onClick = onOpenPackages, selected = true)
    }
}
