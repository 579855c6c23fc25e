/*
 * Bundles a context, a coroutine scope, a tab string, a back callback and several state holders
 * into one three-argument function object, so they can be handed over wherever column content
 * taking a scope, a composer and an int is expected.
 */
package com.vellenex.app.ui.mall

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

class A91CrossBorderScreenKtExternalSyntheticLambda17(
    val state: MutableState<*>,
    val tab: String,
    val scope: CoroutineScope,
    val context: Context,
    val todayDone: State<*>,
    val toast: MutableState<*>,
    val totalFen: MutableState<*>,
    val pointsBalance: MutableState<*>,
    val drawsLeft: MutableState<*>,
    val onBack: () -> Unit,
    val balanceFen: MutableState<*>
) : Function3<ColumnScope, Composer, Int, Any?> {
    override fun invoke(p1: ColumnScope, p2: Composer, p3: Int): Any? {
        // Passes the captured values first, in constructor order, then the scope, composer and int
        // untouched, and returns whatever crossBorderContent yields.
        return crossBorderContent(state, tab, scope, context, todayDone, toast, totalFen, pointsBalance, drawsLeft, onBack, balanceFen, p1, p2, p3)
    }
}
