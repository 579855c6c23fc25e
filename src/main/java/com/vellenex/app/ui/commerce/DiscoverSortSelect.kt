/*
 * Click action that overwrites the shared sort state with a fixed key, so the chip holding that
 * key becomes the selection.
 */
package com.vellenex.app.ui.commerce

import androidx.compose.runtime.MutableState

/**
 * [DiscoverScreen] 排序项的选中操作：把当前排序写回为 [key]。
 */
internal class DiscoverSortSelect(
    private val key: String,
    private val sortState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Writing to the state triggers recomposition of readers such as DiscoverSortItem.
        sortState.value = key
    }
}
