/*
 * Click handler that selects a category by writing its fixed key into the shared state.
 */
package com.vellenex.app.ui.commerce

import androidx.compose.runtime.MutableState

internal class CategoryChipAction(
    private val key: String,
    private val category: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        category.value = key
    }
}
