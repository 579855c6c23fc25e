/*
 * Holds everything a03HomeTaskSectionGroup needs in a function object that takes a Composer and a
 * change mask. Its invoke forwards all fifteen values, unchanged, followed by the composer and
 * change flags, so this object can be passed wherever such a two-argument composable lambda is
 * expected.
 */
package com.vellenex.app.ui.home

import androidx.compose.runtime.Composer
import com.vellenex.app.data.model.Task
import com.vellenex.app.domain.theory.SteadyFramework

internal class A03HomeTaskSectionGroupLambda(
    private val items: List<Task>,
    private val count: Int,
    private val expanded: Boolean,
    private val secondItems: List<Task>,
    private val showDetails: Boolean,
    private val onSelect: (Task) -> Unit,
    private val block: SteadyFramework.StageBlock,
    private val onOpen: (Task) -> Unit,
    private val onDone: (Task) -> Unit,
    private val firstSpan: Int,
    private val secondSpan: Int,
    private val thirdSpan: Int,
    private val fourthSpan: Int,
    private val fifthSpan: Int,
    private val sixthSpan: Int,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, changed: Int) {
        // Both task lists and all six span values share a type and are positional, so a reordered
        // argument would compile silently. The order must follow a03HomeTaskSectionGroup's
        // parameter list.
        a03HomeTaskSectionGroup(items, count, expanded, secondItems, showDetails, onSelect, block,
            onOpen, onDone, firstSpan, secondSpan, thirdSpan, fourthSpan, fifthSpan, sixthSpan, composer, changed)
    }
}
