/*
 * Captures an AfterSaleCaseDto, two booleans, a coroutine scope, a toast callback, a case id and
 * seven mutable states as column content. Invoking it with a ColumnScope, a Composer and changed
 * flags hands everything to orderDetailLambda35.
 */
package com.vellenex.app.ui.orders

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.vellenex.app.api.AfterSaleCaseDto
import kotlinx.coroutines.CoroutineScope

class OrderDetailScreensLambda35(
    private val dto: AfterSaleCaseDto,
    private val flag1: Boolean,
    private val flag2: Boolean,
    private val scope: CoroutineScope,
    private val toast: (String) -> Unit,
    private val caseId: String,
    private val state0: MutableState<*>,
    private val state1: MutableState<*>,
    private val state2: MutableState<*>,
    private val state3: MutableState<*>,
    private val state4: MutableState<*>,
    private val state5: MutableState<*>,
    private val state6: MutableState<*>,
) : Function3<ColumnScope, Composer, Int, Unit> {
    /**
     * Both flags and all seven states keep their constructor positions, with column, composer and
     * changed appended last, so the order must match orderDetailLambda35.
     */
    override fun invoke(column: ColumnScope, composer: Composer, changed: Int) = orderDetailLambda35(dto, flag1, flag2, scope, toast, caseId, state0, state1, state2, state3, state4, state5, state6, column, composer, changed)
}
