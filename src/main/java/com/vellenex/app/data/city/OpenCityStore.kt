/*
 * Holds the selected OpenCity in a StateFlow for observers, loads it once from SharedPreferences
 * and writes it back on each selection. Until init runs, current reports Pingdu. open calls init
 * itself, so a capability check reads the saved city even if nothing else has called init.
 */
package com.vellenex.app.data.city

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The patient's chosen open city, persisted on-device. It decides which capabilities
 * are fulfillable.
 */
object OpenCityStore {
    private const val PREFS = "vellenex_city"
    private const val KEY = "open_city"

    private val _current = MutableStateFlow(OpenCity.Pingdu)
    val current: StateFlow<OpenCity> = _current.asStateFlow()

    private var bound = false

    fun init(context: Context) {
        // The flag is set before reading, so any later init call never reloads, whatever context
        // it gets.
        if (bound) return
        bound = true
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val saved = prefs.getString(KEY, null)
        // A missing or unknown saved code yields Pingdu here, unlike of, which yields Other.
        _current.value = OpenCity.entries.firstOrNull { it.code == saved } ?: OpenCity.Pingdu
    }

    fun select(context: Context, city: OpenCity) {
        _current.value = city
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, city.code).apply()
    }

    /** True when [capability] can actually be fulfilled in the current open city. */
    fun open(context: Context, capability: String): Boolean {
        init(context)
        return capability in _current.value.capabilities
    }

    fun of(code: String): OpenCity = OpenCity.entries.firstOrNull { it.code == code } ?: OpenCity.Other
}
