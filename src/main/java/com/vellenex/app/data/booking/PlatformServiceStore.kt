/*
 * Singleton that keeps an in-memory list of platform service requests for one subject and a
 * reachability flag, both exposed as read-only StateFlows. refresh binds the cache to a subjectId,
 * wipes it when that id changes, and fetches on the caller's scope; replies that arrive after the
 * subject has changed are dropped. create and cancel are suspend calls that return Result and
 * merge the server's reply into the list. clear resets everything, so any fetch still in flight is
 * discarded.
 */
package com.vellenex.app.data.booking

import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.CancelPlatformServiceRequest
import com.vellenex.app.api.CreatePlatformServiceRequest
import com.vellenex.app.api.VellenexApi
import com.vellenex.app.api.PlatformServiceRequestDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * 平台服务请求本地缓存（单例）。
 *
 * [items] 是当前用户的 [com.vellenex.app.api.PlatformServiceRequestDto] 列表。
 */
object PlatformServiceStore {
    private val _items = MutableStateFlow<List<PlatformServiceRequestDto>>(emptyList())
    val items: StateFlow<List<PlatformServiceRequestDto>> = _items

    /** 后端是否可达；false = 平台服务列表置灰。 */
    private val _reachable = MutableStateFlow(false)
    val reachable: StateFlow<Boolean> = _reachable

    /** 上次拉列表的用户；切换用户时清空旧缓存。 */
    @Volatile
    private var loadedSubjectId: String? = null

    /**
     * 拉取平台服务列表（成功即写入、可达置真；失败置 false）。
     * 切换用户（subjectId 变）时先清空旧列表，杜绝串台。
     */
    fun refresh(api: VellenexApi, subjectId: String, scope: CoroutineScope) {
        // A blank subjectId leaves the cache untouched and launches no fetch.
        if (subjectId.isBlank()) return
        // Refreshing the same subject keeps the current list visible during the fetch; only a
        // different subject wipes it first.
        if (loadedSubjectId != subjectId) {
            loadedSubjectId = subjectId
            _items.value = emptyList()
            _reachable.value = false // 切换用户：先标不可达，拉到再点亮
        }
        scope.launch {
            // Any exception from the call or from unwrap ends up in onFailure, so the coroutine
            // never fails outward.
            runCatching { ApiClient.unwrap(api.platformServices(subjectId)) }
                .onSuccess { page ->
                    // 并发竞态防护：只有仍是当前用户时才置数据+可达
                    if (loadedSubjectId == subjectId) {
                        _items.value = page.items
                        _reachable.value = true
                    }
                }
                .onFailure {
                    // 失败不写旧数据；标不可达（仅当前用户）
                    if (loadedSubjectId == subjectId) _reachable.value = false
                }
        }
    }

    /** 清空缓存（退出登录 / 切换用户时调，防串台）。 */
    fun clear() {
        // With the id nulled, a pending refresh's id check fails, so its reply is ignored.
        loadedSubjectId = null
        _items.value = emptyList()
        _reachable.value = false
    }

    /** 未取消的平台服务请求。 */
    fun active(): List<PlatformServiceRequestDto> =
        _items.value.filter { it.status != "cancelled" }

    /**
     * 发起平台服务工单。
     *
     * 幂等键由客户端生成并随请求发送。
     *
     * 成功 → 含返回的工单并加入本地列表；失败 → 含 HTTP/网络异常。
     */
    suspend fun create(
        api: VellenexApi,
        subjectId: String,
        serviceId: String,
        serviceName: String,
        provider: String,
        slotDate: String,
        slotTime: String,
        durationMin: Int = 30,
        entitlementId: String? = null,
    ): Result<PlatformServiceRequestDto> = runCatching {
        // 幂等键：`ps-…`（按 subjectId + serviceId + slot 去重，空格替换为下划线）。
        val idemKey = "ps-$subjectId-$serviceId-$slotDate-$slotTime".replace(" ", "_")
        // The same subject, service and slot always give the same key, so retrying one booking
        // reuses it.
        val resp = api.createPlatformService(
            CreatePlatformServiceRequest(
                subjectId = subjectId,
                serviceId = serviceId,
                serviceName = serviceName,
                provider = provider,
                slotDate = slotDate,
                slotTime = slotTime,
                durationMin = durationMin,
                entitlementId = entitlementId,
            ),
            idemKey,
        )
        // Example: a list [A, B] and a reply B2 with B's requestId gives [B2, A].
        ApiClient.unwrap(resp).also { resp2 ->
            // 返回即放到本地列表最前（去掉同 requestId 的旧项）
            _items.value = listOf(resp2) + _items.value.filter { it.requestId != resp2.requestId }
            // A successful create marks the backend reachable without needing a refresh.
            _reachable.value = true
        }
    }

    /**
     * 取消平台服务请求。
     *
     * 成功 → 含已取消工单（并将 store 内对应 item 替换为新状态）；失败 → 含 HTTP/网络异常。
     */
    suspend fun cancel(
        api: VellenexApi,
        requestId: String,
        reason: String = "用户取消",
    ): Result<PlatformServiceRequestDto> = runCatching {
        // No subject check is made here; if requestId is not in the list, the map leaves the list
        // unchanged, and reachability is never touched.
        api.cancelPlatformService(requestId, CancelPlatformServiceRequest(reason = reason))
            .let { ApiClient.unwrap(it) }
            .also { resp ->
                // 据回包替换本地 store 中对应项
                _items.value = _items.value.map { if (it.requestId == resp.requestId) resp else it }
            }
    }
}
