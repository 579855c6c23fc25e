/*
 * Keeps up to three toasts in a state flow; show appends and trims the list, and dismiss filters
 * it by id.
 */
package com.vellenex.app.core.ui

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Tiny stacking issuer (max 3, oldest dropped). */
class FsToastHostState {
    private var seq = 0L
    private val _items = MutableStateFlow<List<FsToastItem>>(emptyList())
    val items: StateFlow<List<FsToastItem>> = _items.asStateFlow()

    fun show(message: String) {
        // Incrementing first means ids start at 1 and never repeat.
        seq += 1
        _items.value = (_items.value + FsToastItem(seq, message)).takeLast(3)
    }

    fun dismiss(id: Long) {
        _items.value = _items.value.filterNot { it.id == id }
    }
}
