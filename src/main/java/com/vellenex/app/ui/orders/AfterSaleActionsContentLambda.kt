/*
 * Wraps the after-sale actions content as a callable object that holds the case, the two enable
 * flags, the scope, the toast callback and the shared states, and hands them to
 * afterSaleActionsContent.
 */
package com.vellenex.app.ui.orders

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.vellenex.app.api.AfterSaleCaseDto
import kotlinx.coroutines.CoroutineScope

internal class AfterSaleActionsContentLambda(
    val dto: AfterSaleCaseDto,
    val shipEnabled: Boolean,
    val cancelEnabled: Boolean,
    val scope: CoroutineScope,
    val toast: (String) -> Unit,
    val caseId: String,
    val loading: MutableState<Boolean>,
    val error: MutableState<String>,
    val item: MutableState<AfterSaleCaseDto?>,
    val working: MutableState<Boolean>,
    val carrier: MutableState<String>,
    val trackingNo: MutableState<String>
) : Function3<ColumnScope, Composer?, Int, Unit> {
    /**
     * Captured values go first and the column scope, composer and int flag last, in that
     * function's order. Every call passes the same MutableState objects, so writes made inside
     * reach the creator.
     */
    override fun invoke(p1: ColumnScope, p2: Composer?, p3: Int) =
        afterSaleActionsContent(
            dto, shipEnabled, cancelEnabled, scope, toast, caseId,
            loading, error, item, working, carrier, trackingNo,
            p1, p2, p3
        )
}
