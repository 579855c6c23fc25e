/*
 * Packages an AfterSaleCaseDto, a coroutine scope, a toast callback, a case id and six mutable
 * states as column content. Each time it is invoked with a ColumnScope, a Composer and changed
 * flags, it passes all of them on to orderDetailLambda22.
 */
package com.vellenex.app.ui.orders

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.vellenex.app.api.AfterSaleCaseDto
import kotlinx.coroutines.CoroutineScope

class OrderDetailScreensLambda22(
    private val scope: CoroutineScope,
    private val dto: AfterSaleCaseDto,
    private val toast: (String) -> Unit,
    private val caseId: String,
    private val state0: MutableState<*>,
    private val state1: MutableState<*>,
    private val state2: MutableState<*>,
    private val state3: MutableState<*>,
    private val state4: MutableState<*>,
    private val state5: MutableState<*>,
) : Function3<ColumnScope, Composer, Int, Unit> {
    /**
     * Fields go out in constructor order and are followed by column, composer and changed, so any
     * reordering must match orderDetailLambda22.
     */
    override fun invoke(column: ColumnScope, composer: Composer, changed: Int) = orderDetailLambda22(scope, dto, toast, caseId, state0, state1, state2, state3, state4, state5, column, composer, changed)
}
