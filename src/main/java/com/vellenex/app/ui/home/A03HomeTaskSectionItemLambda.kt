/*
 * Holds the arguments for a03HomeTaskSectionItem in a function object that takes a ColumnScope. It
 * can therefore serve as column content: each invoke passes the twelve held values, then the
 * scope, composer and change flags.
 */
package com.vellenex.app.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import com.vellenex.app.data.model.Task
import com.vellenex.app.domain.theory.SteadyFramework

internal class A03HomeTaskSectionItemLambda(
    private val count: Int,
    private val items: List<Task>,
    private val from: Int,
    private val to: Int,
    private val onSelect: (Task) -> Unit,
    private val expanded: Boolean,
    private val secondItems: List<Task>,
    private val showDetails: Boolean,
    private val onOpen: (Task) -> Unit,
    private val block: SteadyFramework.StageBlock,
    private val position: Int,
    private val onClick: (Task) -> Unit,
) : Function3<ColumnScope, Composer?, Int, Unit> {
    override fun invoke(scope: ColumnScope, composer: Composer?, changed: Int) {
        // The scope goes after the held values and before composer and changed. The order of the
        // two task lists and of from, to and position must match the callee.
        a03HomeTaskSectionItem(count, items, from, to, onSelect, expanded, secondItems, showDetails,
            onOpen, block, position, onClick, scope, composer, changed)
    }
}
