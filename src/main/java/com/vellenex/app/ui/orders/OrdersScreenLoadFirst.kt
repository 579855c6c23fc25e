/*
 * Loads the orders screen state from ServerOrderMirror. Orders are read first, and after-sale
 * cases are fetched only when a subject id exists. The finally block clears loading whatever the
 * outcome.
 */
package com.vellenex.app.ui.orders

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.api.AfterSaleCaseDto
import com.vellenex.app.api.OrderDto
import com.vellenex.app.data.journey.ServerOrderMirror
import kotlinx.coroutines.CoroutineScope

/**
 * 加载“我的订单”：订单列表与售后单。
 */
internal suspend fun ordersScreenLoad(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    subjectId: State<String?>,
    orders: MutableState<List<OrderDto>>,
    cases: MutableState<List<AfterSaleCaseDto>>,
) {
    loading.value = true
    // The error is cleared up front, so a successful signed-in load leaves no stale message.
    error.value = null
    try {
        orders.value = ServerOrderMirror.readMainPageTripsForMyOrders()
        val sid = subjectId.value
        cases.value = if (sid != null) ServerOrderMirror.fetchSubjectAfterSaleCases(sid) else emptyList()
        // A null subject is not a failure: orders still show, cases stay empty, and this notice
        // goes into error.
        if (sid == null) error.value = "未登录可查看本机订单；拉取售后单需在「我的」完成登录"
    } catch (e: Exception) {
        error.value = e.message ?: "加载失败"
        // If the case fetch fails, orders keep the list already read above, while cases are
        // emptied.
        cases.value = emptyList()
    } finally {
        loading.value = false
    }
}

/**
 * Wraps the load as a launch block, with the same body as ordersScreenLoadSecond.
 */
internal fun ordersScreenLoadFirst(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    subjectId: State<String?>,
    orders: MutableState<List<OrderDto>>,
    cases: MutableState<List<AfterSaleCaseDto>>,
): suspend CoroutineScope.() -> Unit = {
    ordersScreenLoad(loading, error, subjectId, orders, cases)
}
