/*
 * Holds a fixed set of captured values: an OrderDto, a coroutine scope, a toast callback, a case
 * id and nine states. Because it has the shape of column content that takes a ColumnScope, a
 * Composer and a changed-flags int, it can be passed where such content is expected, and each call
 * hands everything to orderDetailLambda21.
 */
package com.vellenex.app.ui.orders

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.api.OrderDto
import kotlinx.coroutines.CoroutineScope

class OrderDetailScreensLambda21(
    private val state0: MutableState<*>,
    private val state1: MutableState<*>,
    private val dto: OrderDto,
    private val scope: CoroutineScope,
    private val state2: State<*>,
    private val toast: (String) -> Unit,
    private val caseId: String,
    private val state3: MutableState<*>,
    private val state4: MutableState<*>,
    private val state5: MutableState<*>,
    private val state6: MutableState<*>,
    private val state7: MutableState<*>,
    private val state8: MutableState<*>,
) : Function3<ColumnScope, Composer, Int, Unit> {
    /**
     * Arguments are passed by position in constructor order. Most states share the wildcard type
     * MutableState<*>, so swapping two of them still compiles but passes the wrong state; state2
     * alone is a read-only State.
     */
    override fun invoke(column: ColumnScope, composer: Composer, changed: Int) = orderDetailLambda21(state0, state1, dto, scope, state2, toast, caseId, state3, state4, state5, state6, state7, state8, column, composer, changed)
}
