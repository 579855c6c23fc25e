/*
 * Wraps a no-argument action that carries the selected item, its index, label and a dismiss
 * callback along with dialog and error state.
 */
package com.vellenex.app.ui.herbs

import androidx.compose.runtime.MutableState
import com.vellenex.app.data.herbs.HerbalTeaSku

internal class HerbalTeaScreenLambda8(
    private val enabled: Boolean,
    private val onSelect: (HerbalTeaSku) -> Unit,
    private val inStock: Boolean,
    private val items: List<HerbalTeaSku>,
    private val sku: HerbalTeaSku,
    private val index: Int,
    private val label: String,
    private val onDismiss: () -> Unit,
    private val dialogState: MutableState<HerbalTeaDetailState?>,
    private val errorState: MutableState<String?>
) : Function0<Unit> {
    /**
     * Each call forwards every captured value to invokeHerbalTeaScreenLambda8 in its parameter
     * order.
     */
    override fun invoke() {
        invokeHerbalTeaScreenLambda8(enabled, onSelect, inStock, items, sku, index, label, onDismiss, dialogState, errorState)
    }
}
