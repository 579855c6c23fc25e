/*
 * Bundles a commerce column's order list, callbacks and mutable state into a (ColumnScope,
 * Composer, Int) function, so the column body can be passed wherever column content is expected.
 */
package com.vellenex.app.ui.commerce

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.vellenex.app.data.journey.JourneyOrder

class CommerceColumnContent(
    private val onBack: () -> Unit,
    private val onRefresh: () -> Unit,
    private val items: List<JourneyOrder>,
    private val title: String,
    private val onSelect: (JourneyOrder) -> Unit,
    private val onAction: () -> Unit,
    private val onOpen: (JourneyOrder) -> Unit,
    private val isLoading: MutableState<Boolean>,
    private val selected: MutableState<JourneyOrder?>,
    private val message: MutableState<String>,
) : (ColumnScope, Composer, Int) -> Unit {
    /**
     * The receiving scope, the Composer and the changed bitmask go last, unchanged, after the
     * captured values in constructor order.
     */
    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        commerceColumnContent(
            onBack,
            onRefresh,
            items,
            title,
            onSelect,
            onAction,
            onOpen,
            isLoading,
            selected,
            message,
            scope,
            composer,
            changed,
        )
    }
}
