/*
 * Starts an order reload in the given scope without waiting for it; the launched block from
 * ordersScreenLoadSecond runs ordersScreenLoad, which writes into these state holders.
 */
package com.vellenex.app.ui.orders

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.api.AfterSaleCaseDto
import com.vellenex.app.api.OrderDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun ordersScreenLambda20(scope: CoroutineScope, loading: MutableState<Boolean>, error: MutableState<String?>, subjectId: State<String?>, orders: MutableState<List<OrderDto>>, cases: MutableState<List<AfterSaleCaseDto>>) {
    scope.launch(block = ordersScreenLoadSecond(loading, error, subjectId, orders, cases))
}
