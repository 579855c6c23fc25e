/*
 * Keeps ops feature flags in a StateFlow and mirrors them to a private SharedPreferences file.
 * Until hydrate runs, the state holds a default OpsFlags. Every write goes through persist, which
 * replaces the in-memory state and then rewrites all six keys. Manual updates need an org admin,
 * while the two apply-published paths skip that check and return early when nothing changes.
 */
package com.vellenex.app.domain.care

import android.content.Context

import com.vellenex.app.data.admin.PlatformAdminGate

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Ops feature flags, persisted in SharedPreferences. */
object OpsFeatureFlags {

    private const val PREFS = "vellenex_ops_flags"

    private val _state = MutableStateFlow(OpsFlags())
    val state: StateFlow<OpsFlags> = _state.asStateFlow()

    fun hydrate(context: Context) {
        // Using the application context means any Context passed in reaches the same preferences
        // file.
        val p = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Missing keys fall back to true for five flags and false for tabLabelsPlain.
        _state.value = OpsFlags(
            iaV8Shell = p.getBoolean("ia_v8_shell", true),
            railIhospital = p.getBoolean("rail_ihospital", true),
            railPharmacy3p = p.getBoolean("rail_pharmacy_3p", true),
            railCrossborder = p.getBoolean("rail_crossborder", true),
            kimiLabVision = p.getBoolean("kimi_lab_vision", true),
            tabLabelsPlain = p.getBoolean("tab_labels_plain", false),
        )
    }

    fun snapshot(): OpsFlags = _state.value

    fun update(context: Context, transform: (OpsFlags) -> OpsFlags) {
        // A non-admin call throws IllegalArgumentException before transform runs, so state and
        // preferences stay untouched.
        require(PlatformAdminGate.isOrgAdmin(context)) { "仅超级管理员可改开关" }
        persist(context, transform(_state.value))
    }

    /** Applies the published tab-label setting. */
    fun applyPublishedTabLabels(context: Context, plain: Boolean) {
        // Skipping equal values avoids rewriting preferences and re-emitting the flow.
        if (_state.value.tabLabelsPlain == plain) return
        persist(context, _state.value.copy(tabLabelsPlain = plain))
    }

    fun applyPublishedCompliance(
        context: Context,
        internetHospital: Boolean,
        thirdPartyDrugPlatform: Boolean,
        crossBorderPlatform: Boolean,
    ) {
        val cur = _state.value
        if (cur.railIhospital == internetHospital &&
            cur.railPharmacy3p == thirdPartyDrugPlatform &&
            cur.railCrossborder == crossBorderPlatform
        ) return
        persist(
            context,
            cur.copy(
                railIhospital = internetHospital,
                railPharmacy3p = thirdPartyDrugPlatform,
                railCrossborder = crossBorderPlatform,
            ),
        )
    }

    private fun persist(context: Context, next: OpsFlags) {
        // State is set first, so collectors see the new flags at once. The disk write via apply is
        // asynchronous.
        _state.value = next
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean("ia_v8_shell", next.iaV8Shell)
            .putBoolean("rail_ihospital", next.railIhospital)
            .putBoolean("rail_pharmacy_3p", next.railPharmacy3p)
            .putBoolean("rail_crossborder", next.railCrossborder)
            .putBoolean("kimi_lab_vision", next.kimiLabVision)
            .putBoolean("tab_labels_plain", next.tabLabelsPlain)
            .apply()
    }
}
