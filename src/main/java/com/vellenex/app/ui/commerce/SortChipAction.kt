/*
 * Click handler that selects a sort option by storing its fixed key in the shared state.
 */
package com.vellenex.app.ui.commerce

import androidx.compose.runtime.MutableState

internal class SortChipAction(
    private val key: String,
    private val sort: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        sort.value = key
    }
}
