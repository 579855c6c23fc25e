/*
 * Loaders for the member screens. Each takes Compose state holders, sets loading and clears the
 * error before the request, then writes either the unwrapped response or a fixed user-facing error
 * text. Loading is reset in finally, so it is switched off after both success and failure.
 * Exceptions are logged with their message only.
 */
package com.vellenex.app.ui.member

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.ServiceLocator
import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.MemberSubscriptionDto
import com.vellenex.app.api.MemberTierDto
import java.util.UUID

/** 幂等键：前缀 + 随机后缀，每次调用各不相同。 */
internal fun idem(prefix: String): String = "$prefix-${UUID.randomUUID()}"

/** 会员中心：读当前顾客的年卡订阅列表；没有顾客时清空列表。 */
suspend fun memberCenterScreenLoad(
    locator: ServiceLocator,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    subjectId: State<String?>,
    items: MutableState<List<MemberSubscriptionDto>>,
) {
    val sid = subjectId.value
    // With no subject there is nothing to fetch: the list is emptied, and loading and error are
    // left as they were.
    if (sid.isNullOrBlank()) {
        items.value = emptyList()
        return
    }
    loading.value = true
    error.value = null
    try {
        items.value = ApiClient.unwrap(locator.api.memberSubscriptions(sid)).items
    } catch (e: Exception) {
        Log.w("MemberScreens", "load subscriptions failed: ${e.message}")
        error.value = "会员信息暂不可用"
    } finally {
        loading.value = false
    }
}

/** 会员年卡合同页：读一份订阅详情（含分期交付与负债台账）。 */
suspend fun memberContractScreenLoad(
    locator: ServiceLocator,
    subscriptionId: String,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    detail: MutableState<MemberSubscriptionDto?>,
) {
    loading.value = true
    error.value = null
    try {
        detail.value = ApiClient.unwrap(locator.api.memberSubscription(subscriptionId))
    } catch (e: Exception) {
        Log.w("MemberScreens", "load subscription failed: ${e.message}")
        error.value = "合同暂不可用"
    } finally {
        loading.value = false
    }
}

/** 开通会员：读可选年卡档位；尚未选档时默认选第一档。 */
internal suspend fun memberJoinLoad(
    locator: ServiceLocator,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    tiers: MutableState<List<MemberTierDto>>,
    selectedId: MutableState<String>,
) {
    loading.value = true
    error.value = ""
    try {
        val list = ApiClient.unwrap(locator.api.memberTiers()).items
        tiers.value = list
        // A selection that is still in the new list survives a reload; a blank or vanished id is
        // replaced by the first tier, or by an empty string when the list is empty.
        if (selectedId.value.isBlank() || list.none { it.tierId == selectedId.value }) {
            selectedId.value = list.firstOrNull()?.tierId.orEmpty()
        }
    } catch (e: Exception) {
        Log.w("MemberScreens", "load tiers failed: ${e.message}")
        error.value = "会员档位暂不可用"
    } finally {
        loading.value = false
    }
}
