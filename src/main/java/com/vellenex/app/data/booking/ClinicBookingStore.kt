package com.vellenex.app.data.booking

import android.content.Context
import android.content.SharedPreferences
import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.AppointmentDto
import com.vellenex.app.api.CancelAppointmentRequest
import com.vellenex.app.api.CreateAppointmentRequest
import com.vellenex.app.api.VellenexApi
import com.vellenex.app.api.RescheduleAppointmentRequest
import com.vellenex.app.api.SlotDaysDto
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Holds the current subject's clinic appointments and exposes them,
 * together with loading, reachability and error state, as flows.
 *
 * The list is persisted to a SharedPreferences file so the last-known
 * snapshot survives process death. A failed refresh keeps showing the
 * last-known list and reports an explicit error.
 */
object ClinicBookingStore {
    private const val PREFS = "vellenex_clinic_booking"
    private const val KEY_LIST = "appointments_json"

    private val gson = Gson()
    private var prefs: SharedPreferences? = null

    private val _appointments = MutableStateFlow<List<AppointmentDto>>(emptyList())
    val appointments: StateFlow<List<AppointmentDto>> = _appointments.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    /** True when the most recent refresh succeeded; false after a failure or [clearCache]. */
    private val _reachable = MutableStateFlow(false)
    val reachable: StateFlow<Boolean> = _reachable.asStateFlow()

    /** Human-readable reason the most recent refresh failed, if any; cleared on success. */
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    /**
     * Which subject id [appointments] currently belongs to. Guards
     * against [refresh] repopulating the store with a previous
     * subject's bookings: a response that arrives after the subject
     * changed (or after [clearCache]) is dropped, not applied.
     */
    @Volatile
    private var loadedSubjectId: String? = null

    /**
     * Opens the preferences file and loads the persisted last-known
     * list, if any, so it can be shown before the first refresh
     * completes. An unreadable snapshot is ignored.
     */
    fun attach(context: Context) {
        // Until this runs, prefs is null and every persist or remove is skipped silently.
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // With no saved snapshot the list keeps its current value.
        prefs?.getString(KEY_LIST, null)?.let { raw ->
            runCatching {
                gson.fromJson<List<AppointmentDto>>(
                    raw,
                    object : TypeToken<List<AppointmentDto>>() {}.type
                )
            }.getOrNull()?.let { _appointments.value = it }
        }
    }

    /**
     * Reconcile the store against the given subject: wipes any cache
     * belonging to a *different* subject before fetching, so the
     * previous subject's bookings are never shown. Repeat calls for the
     * same subject keep the current list visible while the fetch runs.
     * The fetch is launched in [scope]; the result updates the flows.
     */
    fun refresh(api: VellenexApi, subjectId: String, scope: CoroutineScope) {
        // A new subject empties the list and the saved snapshot before fetching, so another
        // subject's bookings never show while the request runs.
        if (loadedSubjectId != subjectId) {
            loadedSubjectId = subjectId
            _appointments.value = emptyList()
            prefs?.edit()?.remove(KEY_LIST)?.apply()
        }
        scope.launch {
            _loading.value = true
            runCatching {
                ApiClient.unwrap(api.appointments(subjectId))
            }.onSuccess { page ->
                // Only apply the response if it still belongs to the
                // subject the store was last reconciled for, so a late
                // response for a previous subject cannot overwrite the
                // current state.
                if (loadedSubjectId == subjectId) {
                    // A successful page replaces the whole list, not merged with it.
                    _appointments.value = page.items
                    _reachable.value = true
                    _error.value = null
                    persist(page.items)
                }
            }.onFailure { t ->
                if (loadedSubjectId == subjectId) {
                    _reachable.value = false
                    // Falls back to a fixed message when the exception has no message or only
                    // whitespace.
                    _error.value = t.message?.takeIf { it.isNotBlank() } ?: "预约列表加载失败，请检查网络"
                }
            }
            // Runs after success or failure, including responses dropped for a stale subject.
            _loading.value = false
        }
    }

    /**
     * Drop the in-memory list and persisted snapshot so the next
     * authenticated identity never inherits the previous member's
     * clinic queue on the same device.
     */
    fun clearCache() {
        // Resetting to null makes any refresh still in flight fail the subject check and be
        // dropped, and makes the next refresh clear again.
        loadedSubjectId = null
        _appointments.value = emptyList()
        _reachable.value = false
        _error.value = null
        prefs?.edit()?.remove(KEY_LIST)?.apply()
    }

    /**
     * Loads the available appointment slots for a clinic.
     */
    suspend fun loadSlots(
        api: VellenexApi,
        clinicId: String
    ): Result<SlotDaysDto> = runCatching {
        // Failures come back in the Result, and the store's flows are not touched.
        ApiClient.unwrap(api.appointmentSlots(clinicId))
    }

    /**
     * Creates an appointment. The key sent with the request is derived
     * from subject, clinic, date and time (spaces replaced by
     * underscores), so the same booking request always sends the same
     * key. The created appointment is added to the stored list.
     */
    suspend fun create(
        api: VellenexApi,
        request: CreateAppointmentRequest
    ): Result<AppointmentDto> = runCatching {
        // The same subject, clinic, date and time always give the same key, so resending one
        // booking sends an identical key. For example, subject "s1", clinic "c2" and time "9 30"
        // give a key that starts "ap-s1-c2-" and ends "-9_30".
        val key = "ap-${request.subjectId}-${request.clinicId}-${request.date}-${request.time}"
            .replace(" ", "_")
        // If unwrap throws, upsert is skipped and the stored list is unchanged; the error is
        // returned in the Result.
        val created = ApiClient.unwrap(api.createAppointment(request, key))
        upsert(created)
        created
    }

    /**
     * Cancels an appointment with an optional [reason]; the stored copy
     * is replaced by the server's response.
     */
    suspend fun cancel(
        api: VellenexApi,
        appointmentId: String,
        reason: String? = null
    ): Result<AppointmentDto> =
        runCatching {
            val updated = ApiClient.unwrap(
                api.cancelAppointment(
                    appointmentId,
                    CancelAppointmentRequest(reason)
                )
            )
            upsert(updated)
            updated
        }

    /**
     * Moves an existing booking to a new date and time; the stored copy
     * is replaced by the server's response.
     */
    suspend fun reschedule(
        api: VellenexApi,
        appointmentId: String,
        date: String,
        time: String
    ): Result<AppointmentDto> =
        runCatching {
            val updated = ApiClient.unwrap(
                api.rescheduleAppointment(
                    appointmentId,
                    RescheduleAppointmentRequest(date = date, time = time)
                )
            )
            upsert(updated)
            updated
        }

    private fun upsert(item: AppointmentDto) {
        // Puts the returned item at the head and drops any older copy with the same appointmentId,
        // so each id appears at most once and the latest change is listed first.
        val merged = (listOf(item) + _appointments.value.filter { it.appointmentId != item.appointmentId })
        _appointments.value = merged
        persist(merged)
    }

    private fun persist(items: List<AppointmentDto>) {
        // apply() writes in the background, so the file may lag the in-memory list briefly.
        prefs?.edit()?.putString(KEY_LIST, gson.toJson(items))?.apply()
    }
}
