/*
 * Each invocation writes its fixed key into the shared category state; repeated calls change
 * nothing further.
 */
package com.vellenex.app.ui.commerce

import androidx.compose.runtime.MutableState

internal class DiscoverCategoryAction(
    private val key: String,
    private val category: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        category.value = key
    }
}
