/*
 * Bundles an OrderDto, a coroutine scope, a toast callback, a case id and nine states into a
 * function that takes no arguments. Each call forwards all of them to orderDetailLambda28.
 */
package com.vellenex.app.ui.orders

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.api.OrderDto
import kotlinx.coroutines.CoroutineScope

class OrderDetailScreensLambda28(
    private val dto: OrderDto,
    private val scope: CoroutineScope,
    private val state0: MutableState<*>,
    private val state1: State<*>,
    private val state2: MutableState<*>,
    private val state3: MutableState<*>,
    private val toast: (String) -> Unit,
    private val state4: MutableState<*>,
    private val state5: MutableState<*>,
    private val state6: MutableState<*>,
    private val caseId: String,
    private val state7: MutableState<*>,
    private val state8: MutableState<*>,
) : Function0<Unit> {
    /**
     * The order is positional. state1 is a read-only State and the rest are MutableState<*>, so
     * swapping two mutable ones still compiles.
     */
    override fun invoke() = orderDetailLambda28(dto, scope, state0, state1, state2, state3, toast, state4, state5, state6, caseId, state7, state8)
}
