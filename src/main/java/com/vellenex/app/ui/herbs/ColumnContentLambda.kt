/*
 * Holds pharmacopoeia entries, a flag and three callbacks, and on each invoke forwards them to
 * columnContent along with the column scope, composer and int that Compose supplies.
 */
package com.vellenex.app.ui.herbs

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import com.vellenex.app.data.archive.PharmacopoeiaEntry

class ColumnContentLambda(
    private val entries: List<PharmacopoeiaEntry>,
    private val flag: Boolean,
    private val onPick: (PharmacopoeiaEntry) -> Unit,
    private val onStart: () -> Unit,
    private val onStop: () -> Unit,
) : Function3<ColumnScope, Composer, Int, Unit> {
    /**
     * The captured values go first and the three invocation arguments last, matching
     * columnContent's parameter order.
     */
    override fun invoke(p1: ColumnScope, p2: Composer, p3: Int) {
        columnContent(
            entries,
            flag,
            onPick,
            onStart,
            onStop,
            p1,
            p2,
            p3,
        )
    }
}
