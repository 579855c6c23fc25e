/*
 * Keeps per-axis hypothesis statuses only in memory and publishes them as an immutable map
 * snapshot through a StateFlow, so subscribers see each change. Marking an axis stale or reviewed
 * replaces its whole entry with a fresh timestamp. Status lookups try the stored entry first, then
 * the caller's fallback, then Proposed.
 */
package com.vellenex.app.domain.theory

import com.vellenex.app.data.model.HypothesisStatus

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 轴级 [com.vellenex.app.data.model.HypothesisStatus] 简易内存 store。
 *
 * 单例对象，不持久化；[markStale] / [markReviewed] 更新 [entries]，订阅方据此刷新。
 */
object AxisHypothesisStore {

    /** 轴 ID → 状态记录。Immutable snapshot 由 [entries] 对外暴露。 */
    data class Entry(
        val layerId: String,
        val status: HypothesisStatus,
        val note: String = "",
        val updatedAtMillis: Long = 0L,
    )

    /**
     * Writes assign a new map built with plus, because a StateFlow emits only when the assigned
     * value differs from the current one.
     */
    private val _entries = MutableStateFlow<Map<String, Entry>>(emptyMap())
    val entries: StateFlow<Map<String, Entry>> = _entries.asStateFlow()

    /** 查询某轴当前状态；未显式标记时返回 fallback，再兜底为 [HypothesisStatus.Proposed]。 */
    fun statusOf(layerId: String, fallback: HypothesisStatus?): HypothesisStatus =
        _entries.value[layerId]?.status ?: fallback ?: HypothesisStatus.Proposed

    /**
     * 标记某轴为 [HypothesisStatus.Stale]，覆盖该轴已有的记录。
     */
    fun markStale(layerId: String, note: String = "用户标记需重审") {
        val now = System.currentTimeMillis()
        // Map plus replaces any existing pair for layerId, so the previous note and timestamp are
        // dropped, not merged.
        _entries.value = _entries.value + (layerId to Entry(
            layerId = layerId,
            status = HypothesisStatus.Stale,
            note = note,
            updatedAtMillis = now,
        ))
    }

    /** 标记 Reviewed，覆盖该轴已有的记录。 */
    fun markReviewed(layerId: String, note: String = "已评审") {
        val now = System.currentTimeMillis()
        // Same replace-on-write as markStale, so a later markStale on this axis overrides
        // Reviewed.
        _entries.value = _entries.value + (layerId to Entry(
            layerId = layerId,
            status = HypothesisStatus.Reviewed,
            note = note,
            updatedAtMillis = now,
        ))
    }

    /** 便捷：判断是否有任何轴被标为 Stale。 */
    fun anyStale(): Boolean = _entries.value.values.any { it.status == HypothesisStatus.Stale }
}
