/*
 * Tracks which courses in a fixed list are completed, as a StateFlow of ids saved to
 * SharedPreferences as one comma-joined string. attach loads the saved set once, and toggle flips
 * one id and writes the new set.
 */
package com.vellenex.app.data.family

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 课程完成状态存储。
 *
 * 内存 StateFlow + SharedPreferences 备份。_completed 存已完成的课程 id 集合,
 * 本地以逗号分隔保存。
 */
object FamilyAutonomyStore {

    /**
     * toggle accepts only these ids, and allDone requires all of them.
     */
    val courseIds: List<String> = listOf("see_verdict", "record", "referral")

    private val _completed = MutableStateFlow<Set<String>>(emptySet())
    val completed: StateFlow<Set<String>> = _completed.asStateFlow()

    /**
     * Stays null until attach, so toggle saves nothing before it.
     */
    @Volatile private var prefs: SharedPreferences? = null
    private const val PREFS = "vellenex_family_autonomy"
    private const val KEY = "courses_v1"

    @Synchronized
    fun attach(context: Context) {
        if (prefs != null) return
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val raw = prefs?.getString(KEY, null)
        if (!raw.isNullOrBlank()) {
            // Pieces are trimmed and empty ones dropped, e.g. "record, ,referral" gives {record,
            // referral}; loaded ids are not checked against courseIds.
            _completed.value = raw.split(",").map { it.trim() }.filter { it.isNotEmpty() }.toSet()
        }
    }

    /** 该课是否已学。 */
    fun isDone(courseId: String): Boolean = _completed.value.contains(courseId)

    /** 所有课程是否全完。 */
    fun allDone(): Boolean = courseIds.all { _completed.value.contains(it) }

    fun toggle(courseId: String) {
        if (!courseIds.contains(courseId)) return
        val set = _completed.value.toMutableSet()
        // add returns false when the id is already present, so a second toggle removes it.
        if (!set.add(courseId)) set.remove(courseId)
        _completed.value = set
        prefs?.edit()?.putString(KEY, set.joinToString(","))?.apply()
    }
}
