/*
 * Holds the orders screen's state holders and forwards them to ordersScreenLoad when run() is
 * called from a coroutine.
 */
package com.vellenex.app.ui.orders

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.api.AfterSaleCaseDto
import com.vellenex.app.api.OrderDto

/** Reloads the orders and after-sale cases. */
class OrdersReloadTask(
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val subjectId: State<String?>,
    private val orders: MutableState<List<OrderDto>>,
    private val cases: MutableState<List<AfterSaleCaseDto>>,
) {
    /**
     * Suspends until ordersScreenLoad finishes filling the passed state objects.
     */
    suspend fun run() {
        ordersScreenLoad(loading, error, subjectId, orders, cases)
    }
}
