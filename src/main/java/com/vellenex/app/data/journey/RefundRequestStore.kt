/*
 * Caches one process-wide list of a subject's refund requests and keeps it in step with the
 * server. refresh replaces the whole list inside the caller's scope, while submit and cancel patch
 * it with the record the API returns. Lookups read the current snapshot synchronously, so they
 * find nothing before data is stored. Failures are caught: refresh drops them, and submit and
 * cancel return them in a Result.
 */
package com.vellenex.app.data.journey

import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.CreateRefundRequest
import com.vellenex.app.api.VellenexApi
import com.vellenex.app.api.RefundRequestDto
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * 进程级单例，缓存当前主体的 refund_requests 列表：
 * - 按子订单查询 pending 申请或任意申请
 * - refresh / submit / cancel 操作后回写列表
 */
object RefundRequestStore {
    private val _items = MutableStateFlow<List<RefundRequestDto>>(emptyList())
    val items: StateFlow<List<RefundRequestDto>> = _items

    /** 拉取当前主体的全部退款申请；scope 供调用方传入 UI/长生命周期作用域 */
    fun refresh(api: VellenexApi, subjectId: String, scope: CoroutineScope) {
        // A blank subject sends no request and leaves the cache untouched.
        if (subjectId.isBlank()) return
        scope.launch {
            // On failure the old list stays; on success it is replaced, not merged.
            runCatching { ApiClient.unwrap(api.refundRequests(subjectId)) }
                .onSuccess { env -> _items.value = env.items }
        }
    }

    /** 指定 subOrderId 的 pending 退款申请，没有则为 null */
    fun pendingFor(subOrderId: String): RefundRequestDto? =
        _items.value.firstOrNull { it.subOrderId == subOrderId && it.status == "pending" }

    /** 指定 subOrderId 在列表中的第一条申请，没有则为 null */
    fun latestFor(subOrderId: String): RefundRequestDto? =
        _items.value.firstOrNull { it.subOrderId == subOrderId }

    /** 提交退款申请；成功后回写列表 */
    suspend fun submit(
        api: VellenexApi,
        subjectId: String,
        subOrderId: String,
        amountFen: Int?,
        reason: String,
    ): Result<RefundRequestDto> = runCatching {
        // The request id is millisecond time plus eight random UUID characters, so two submits in
        // the same millisecond still get different ids.
        val reqId = "rr-${System.currentTimeMillis()}-${UUID.randomUUID().toString().take(8)}"
        val dto = ApiClient.unwrap(
            api.createRefundRequest(
                CreateRefundRequest(subjectId, subOrderId, amountFen, reason),
                reqId,
            )
        )
        // The new record goes first and any cached copy with the same requestId is dropped, so
        // latestFor returns it ahead of older requests for that sub-order.
        _items.value = listOf(dto) + _items.value.filter { it.requestId != dto.requestId }
        dto
    }

    /** 撤销 pending 申请；成功后回写列表 */
    suspend fun cancel(api: VellenexApi, requestId: String): Result<RefundRequestDto> =
        runCatching {
            val dto = ApiClient.unwrap(api.cancelRefundRequest(requestId))
            // Swaps the record in place and keeps the order; an id not in the cache leaves the
            // list unchanged.
            _items.value = _items.value.map { if (it.requestId == dto.requestId) dto else it }
            dto
        }
}
