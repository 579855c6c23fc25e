/*
 * Holds the order-detail screen's state holders and the order id, and hands them all to
 * orderDetailScreenLoad when run() is called from a coroutine.
 */
package com.vellenex.app.ui.orders

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.api.AfterSaleCaseDto
import com.vellenex.app.api.OrderDto

/** Loads the order detail and its after-sale cases. */
class OrderDetailLoadTask(
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val subjectId: State<String?>,
    private val orderId: String,
    private val order: MutableState<OrderDto?>,
    private val cases: MutableState<List<AfterSaleCaseDto>>,
) {
    /**
     * Suspends until orderDetailScreenLoad returns; results and errors land in the passed state
     * objects.
     */
    suspend fun run() {
        orderDetailScreenLoad(loading, error, subjectId, orderId, order, cases)
    }
}
