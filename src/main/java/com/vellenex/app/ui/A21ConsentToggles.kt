/*
 * Two suspend helpers flip one consent flag through ConsentStore.set and report the outcome only
 * through the toast callback. One handles a named privacy purpose; the other handles personalized
 * recommendation under its own fixed purpose key. Neither returns the result or updates any local
 * state.
 */
package com.vellenex.app.ui

import com.vellenex.app.ServiceLocator
import com.vellenex.app.data.mock.PrivacyPurpose
import com.vellenex.app.data.privacy.ConsentStore

/**
 * 切换一项用途授权。[on] 是当前状态，提交的是其反面；结果只出 toast，失败时授权不变。
 */
internal suspend fun applyPurposeToggle(
    locator: ServiceLocator,
    purpose: PrivacyPurpose,
    on: Boolean,
    subjectId: String,
    toast: (String) -> Unit,
) {
    val next = !on
    // ConsentStore.set returns a Result. A failure whose exception has no message falls back to a
    // network-unavailable text, and the toast states that consent was left unchanged.
    ConsentStore.set(locator.api, subjectId, purpose.purpose, next)
        .onSuccess { toast(if (next) "已授权「${purpose.purpose}」" else "已撤回「${purpose.purpose}」授权，停止后续依赖处理") }
        .onFailure { e -> toast("操作失败：${e.message ?: "网络不可用"}，授权未变更") }
}

/** 切换个性化推荐授权。[on] 是当前状态，提交的是其反面。 */
internal suspend fun applyPersonalizedToggle(
    locator: ServiceLocator,
    on: Boolean,
    subjectId: String,
    toast: (String) -> Unit,
) {
    val next = !on
    ConsentStore.set(locator.api, subjectId, "个性化推荐", next)
        .onSuccess { toast(if (next) "已开启个性化推荐" else "已关闭个性化推荐，改为非个性化展示") }
        .onFailure { e -> toast("操作失败：${e.message ?: "网络不可用"}，授权未变更") }
}
