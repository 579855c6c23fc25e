/*
 * Wraps the after-sale case content as a callable object that holds the scope, case, toast
 * callback, id and shared states for the column content.
 */
package com.vellenex.app.ui.orders

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.vellenex.app.api.AfterSaleCaseDto
import kotlinx.coroutines.CoroutineScope

internal class AfterSaleCaseContentLambda(
    val scope: CoroutineScope,
    val dto: AfterSaleCaseDto,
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
     * Forwards the captured values, then the column scope, composer and int flag, to
     * afterSaleCaseContent. No enable flags are captured here.
     */
    override fun invoke(p1: ColumnScope, p2: Composer?, p3: Int) =
        afterSaleCaseContent(
            scope, dto, toast, caseId, loading, error, item, working, carrier, trackingNo,
            p1, p2, p3
        )
}
