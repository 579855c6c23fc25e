/*
 * Draws the category chip at the given index, using Jade when its key equals the current category
 * and Neutral otherwise.
 */
package com.vellenex.app.ui.commerce

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone

@Composable
private fun LazyItemScope.CategoryChipItem(
    items: List<Pair<String, String>>,
    index: Int,
    category: MutableState<String>,
) {
    val (key, label) = items[index]
    val tone = if (category.value == key) FsTone.Jade else FsTone.Neutral
    // Keyed on the item key, so a reused slot that now shows another category gets a handler with
    // that key.
    val action = remember(key) { CategoryChipAction(key, category) }
    FsChip(label, tone, action)
}
