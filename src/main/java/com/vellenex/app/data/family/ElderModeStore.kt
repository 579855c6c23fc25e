/*
 * Holds an elder-mode font level from 0 to 2 as a StateFlow, loaded from and saved to
 * SharedPreferences.
 */
package com.vellenex.app.data.family

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object ElderModeStore {
    private const val PREFS_NAME = "vellenex_elder_mode"
    private const val KEY_LEVEL = "font_level"

    private var prefs: SharedPreferences? = null

    private val mutableLevel = MutableStateFlow(0)
    val level: StateFlow<Int> = mutableLevel

    fun init(context: Context) {
        prefs = context.applicationContext
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // This re-reads on every init and clamps a stored out-of-range value.
        mutableLevel.value = (prefs?.getInt(KEY_LEVEL, 0) ?: 0).coerceIn(0, 2)
    }

    fun setLevel(value: Int) {
        // For example, 5 becomes 2 and -1 becomes 0, and before init only the flow changes.
        val v = value.coerceIn(0, 2)
        mutableLevel.value = v
        prefs?.edit()?.putInt(KEY_LEVEL, v)?.apply()
    }
}
