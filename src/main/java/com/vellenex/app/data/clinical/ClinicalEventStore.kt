/*
 * Holds the last fetched event list and an API-reachability flag as StateFlows for observers.
 * refresh launches the fetch in the caller's scope. On success it replaces the list and sets the
 * flag true. On failure it only clears the flag, so the previous list stays visible. clear resets
 * both.
 */
package com.vellenex.app.data.clinical

import android.content.Context

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * In-memory cache of remote clinical events and of whether the last fetch
 * reached the API.
 */
object ClinicalEventStore {

    private val _items = MutableStateFlow<List<ClinicalApi.RemoteEvent>>(emptyList())
    val items: StateFlow<List<ClinicalApi.RemoteEvent>> = _items.asStateFlow()

    private val _reachable = MutableStateFlow(false)
    val reachable: StateFlow<Boolean> = _reachable.asStateFlow()

    fun clear() {
        _items.value = emptyList()
        _reachable.value = false
    }

    fun refresh(context: Context, subjectId: String, scope: CoroutineScope) {
        // With a blank subject or no session, nothing is launched and both flows keep their
        // current values.
        if (subjectId.isBlank() || !ClinicalApi.hasSession(context)) return
        scope.launch {
            ClinicalApi.events(context, subjectId)
                .onSuccess {
                    _items.value = it
                    _reachable.value = true
                }
                .onFailure {
                    _reachable.value = false
                }
        }
    }
}
