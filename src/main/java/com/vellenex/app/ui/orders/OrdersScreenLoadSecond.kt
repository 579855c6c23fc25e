/*
 * Builds a block for scope.launch that calls ordersScreenLoad. ordersScreenLambda20 launches it,
 * and its body matches ordersScreenLoadFirst.
 */
package com.vellenex.app.ui.orders

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.api.AfterSaleCaseDto
import com.vellenex.app.api.OrderDto
import kotlinx.coroutines.CoroutineScope

internal fun ordersScreenLoadSecond(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    subjectId: State<String?>,
    orders: MutableState<List<OrderDto>>,
    cases: MutableState<List<AfterSaleCaseDto>>,
): suspend CoroutineScope.() -> Unit = {
    ordersScreenLoad(loading, error, subjectId, orders, cases)
}
