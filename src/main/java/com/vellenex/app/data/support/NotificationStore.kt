package com.vellenex.app.data.support

import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.VellenexApi
import com.vellenex.app.api.ServiceNotificationDto
import com.vellenex.app.api.ServiceNotificationListDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 服务消息中心上游数据：按主体从后端拉取通知列表。
 *
 *  - [loadedSubjectId] 绑当前主体，换主体即清空旧数据。
 *  - 仅进程内内存态，不持久化。
 *  - 请求失败 ⇒ [reachable]=false；成功但无条目 ⇒ 空 list + reachable=true。
 */
object NotificationStore {

    private val _items = MutableStateFlow<List<ServiceNotificationDto>>(emptyList())
    val items: StateFlow<List<ServiceNotificationDto>> = _items.asStateFlow()

    /** true = 最近一次请求已连上后端。 */
    private val _reachable = MutableStateFlow(false)
    val reachable: StateFlow<Boolean> = _reachable.asStateFlow()

    /** 当前索引属于哪个主体——换主体即重置旧快照，旧主体数据不窜。 */
    @Volatile
    private var loadedSubjectId: String? = null

    /**
     * 从服务端刷新当前主体的消息中心，每次重新拉取。
     * 结果仅在 loadedSubjectId 仍为该主体时写入，主体切换中途不污染。
     */
    fun refresh(api: VellenexApi, subjectId: String, scope: CoroutineScope) {
        // A blank subject leaves the current state untouched.
        if (subjectId.isBlank()) return
        // Only a subject change clears the list; refreshing the same subject keeps showing the old
        // items until the new ones arrive.
        if (loadedSubjectId != subjectId) {
            loadedSubjectId = subjectId
            _items.value = emptyList()
            _reachable.value = false
        }
        scope.launch {
            val res = runCatching {
                // A reply of another type throws on the cast and is handled as a failure, leaving
                // reachable false.
                ApiClient.unwrap(api.notifications(subjectId)) as ServiceNotificationListDto
            }
            // The subject is checked again after the request, so a late reply for a previous
            // subject is dropped.
            if (res.isSuccess && loadedSubjectId == subjectId) {
                _items.value = res.getOrThrow().items
                _reachable.value = true
            } else if (res.isFailure && loadedSubjectId == subjectId) {
                // 请求/解包失败 ⇒ 不可达。
                _reachable.value = false
            }
        }
    }

    /** 清空状态。 */
    fun clear() {
        // With no subject loaded, any reply still in flight can never match and is ignored.
        loadedSubjectId = null
        _items.value = emptyList()
        _reachable.value = false
    }

    /** refType → 前端路由（固定字典，未知 ⇒ app/me）。 */
    fun routeOf(refType: String): String = when (refType) {
        "ticket" -> "app/support"
        "platform_service" -> "app/booking"
        "safety_report" -> "app/clinical/safety"
        "family_dispatch" -> "app/family"
        else -> "app/me"
    }
}
