/*
 * Caches the operations-console config bundle as a StateFlow, seeded from a JSON copy in
 * SharedPreferences by attach and replaced by refresh after a network fetch. Both paths go through
 * applyBundle, which maps the bundle's app section into an OpsConfig with defaults for absent
 * fields, pushes tab-label and compliance choices to OpsFeatureFlags, and forwards catalog
 * overrides to TcmCatalog. Until attach has run, the context and prefs are null, so results are
 * neither persisted nor pushed to OpsFeatureFlags. moduleOf and moduleEnabled let callers gate
 * routes by module using the current value.
 */
package com.vellenex.app.data.ops

import android.content.Context
import android.content.SharedPreferences
import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.AppConfigBundleDto
import com.vellenex.app.api.VellenexApi
import com.vellenex.app.core.nav.TabLabelsVariantRules
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.domain.care.OpsFeatureFlags
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** 运营台下发配置本地缓存 + Flow */
object OpsConfigStore {
    private const val PREFS = "vellenex_ops_config"
    private const val KEY_BUNDLE = "bundle_json"

    private val gson = Gson()
    /**
     * Starts with a default OpsConfig, so collectors see defaults before any bundle arrives.
     */
    private val _config = MutableStateFlow(OpsConfig())
    val config: StateFlow<OpsConfig> = _config.asStateFlow()

    /**
     * Both stay null until attach; safe calls then silently skip persistence and flag pushes.
     */
    private var appContext: Context? = null
    private var prefs: SharedPreferences? = null

    fun attach(context: Context) {
        appContext = context.applicationContext
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Corrupt stored JSON is swallowed by runCatching and leaves the defaults; persist = false
        // avoids writing back the JSON just read.
        prefs?.getString(KEY_BUNDLE, null)?.let { json ->
            runCatching { gson.fromJson(json, AppConfigBundleDto::class.java) }.getOrNull()?.let {
                applyBundle(it, persist = false)
            }
        }
    }

    fun refresh(api: VellenexApi, scope: CoroutineScope) {
        scope.launch {
            // Any failure in the request or unwrap becomes null and ends the coroutine, so the
            // previous config stays in place.
            val dto = runCatching { ApiClient.unwrap(api.appConfig()) }.getOrNull()
                ?: return@launch
            // applyBundle runs on the main dispatcher whatever dispatcher the caller's scope uses.
            withContext(Dispatchers.Main) { applyBundle(dto, persist = true) }
        }
    }

    private fun applyBundle(bundle: AppConfigBundleDto, persist: Boolean) {
        // With no app section the current config is left unchanged, but catalog overrides still
        // apply and the bundle is still persisted.
        bundle.app?.let { remote ->
            val plain = TabLabelsVariantRules.isPlain(remote.tabLabelsVariant)
            // Normalizes the remote value to exactly "plain" or "theory".
            val tabVariant = if (plain) "plain" else "theory"
            // Compliance flags and refundPartialAllowed use != false, so a missing value means
            // true; forceUpdate, maintenance and notice use == true, so a missing value means
            // false.
            _config.value = OpsConfig(
                minSupportedVersionCode = remote.minSupportedVersionCode,
                latestVersionCode = remote.latestVersionCode,
                latestVersionName = remote.latestVersionName ?: "1.0.0",
                forceUpdate = remote.forceUpdate == true,
                updateUrl = remote.updateUrl ?: "",
                updateNotes = remote.updateNotes ?: "",
                maintenanceEnabled = remote.maintenance?.enabled == true,
                maintenanceMessage = remote.maintenance?.message ?: "",
                maintenanceUntil = remote.maintenance?.until ?: "",
                modules = remote.modules ?: OpsConfig().modules,
                supportPhone = remote.support?.phone ?: "400-000-0000",
                supportWechat = remote.support?.wechat ?: "",
                supportHours = remote.support?.hours ?: "09:00-21:00",
                bookingCancelHours = remote.booking?.cancelHours ?: 24,
                bookingRescheduleHours = remote.booking?.rescheduleHours ?: 12,
                bookingMaxWaitDays = remote.booking?.maxWaitDays ?: 7,
                noticeEnabled = remote.notice?.enabled == true,
                noticeTitle = remote.notice?.title ?: "",
                noticeBody = remote.notice?.body ?: "",
                noticeTone = remote.notice?.tone ?: "info",
                refundWindowDays = remote.refund?.windowDays ?: 7,
                refundPartialAllowed = remote.refund?.partialAllowed != false,
                refundNote = remote.refund?.note ?: "",
                tabLabelsVariant = tabVariant,
                internetHospital = remote.compliance?.internetHospital != false,
                onlinePrescription = remote.compliance?.onlinePrescription != false,
                thirdPartyDrugPlatform = remote.compliance?.thirdPartyDrugPlatform != false,
                crossBorderPlatform = remote.compliance?.crossBorderPlatform != false,
                privacyComputing = remote.compliance?.privacyComputing != false,
                syncedAt = System.currentTimeMillis(),
            )
            appContext?.let { OpsFeatureFlags.applyPublishedTabLabels(it, plain) }
            appContext?.let {
                OpsFeatureFlags.applyPublishedCompliance(
                    it, remote.compliance?.internetHospital != false,
                    remote.compliance?.thirdPartyDrugPlatform != false,
                    remote.compliance?.crossBorderPlatform != false,
                )
            }
        }
        applyCatalogOverrides(bundle)
        if (persist) {
            // The whole bundle is stored, catalogs included, so the next attach replays catalog
            // overrides as well as the app settings.
            prefs?.edit()?.putString(KEY_BUNDLE, gson.toJson(bundle))?.apply()
        }
    }

    /**
     * Each catalog becomes an id-to-value map. A missing catalog gives an empty map, items with
     * null or blank values are dropped, and with duplicate ids toMap keeps the last one.
     */
    private fun applyCatalogOverrides(bundle: AppConfigBundleDto) {
        val catalogs = bundle.catalogs ?: emptyMap()
        val disease = catalogs["catalog.diseases"]?.items
            ?.mapNotNull { item -> item.status?.takeIf { it.isNotBlank() }?.let { item.id to it } }
            ?.toMap().orEmpty()
        val formula = catalogs["catalog.formulas"]?.items
            ?.mapNotNull { item -> item.status?.takeIf { it.isNotBlank() }?.let { item.id to it } }
            ?.toMap().orEmpty()
        val herb = catalogs["catalog.herbs"]?.items
            ?.mapNotNull { item -> item.channel?.takeIf { it.isNotBlank() }?.let { item.id to it } }
            ?.toMap().orEmpty()
        val clinics = catalogs["catalog.clinics"]?.items.orEmpty()
        val clinicStatus = clinics
            .mapNotNull { item -> item.licenseStatus?.takeIf { it.isNotBlank() }?.let { item.id to it } }
            .toMap()
        // Unlike the string fields, bookable = false is kept; only null entries are dropped.
        val clinicBookable = clinics
            .mapNotNull { item -> item.bookable?.let { item.id to it } }
            .toMap()
        TcmCatalog.applyOpsOverrides(disease, formula, herb, clinicStatus, clinicBookable)
    }

    /**
     * Modules absent from the map count as enabled.
     */
    fun moduleEnabled(module: String): Boolean = _config.value.modules[module] ?: true

    /**
     * Order matters because the compliance checks come first: with internetHospital off,
     * "app/clinical/rx" yields "internet_hospital", not "online_prescription"; with every
     * compliance flag on, it falls through to "medical".
     */
    fun moduleOf(route: String): String? = when {
        !_config.value.internetHospital && (route == "app/clinical" || route.startsWith("app/clinical/")) ->
            "internet_hospital"
        !_config.value.crossBorderPlatform && (route == "app/mall/cross-border" || route.startsWith("app/mall/cross-border/")) ->
            "cross_border"
        !_config.value.onlinePrescription && route == "app/clinical/rx" -> "online_prescription"
        !_config.value.thirdPartyDrugPlatform && (route == "app/clinical/pharmacy" || route == "app/mall/merchant") ->
            "third_party_drug"
        route == "app/medication" || route.startsWith("app/clinical") -> "medical"
        // The "{id}" prefix matches the route template text itself, not a filled-in id.
        route == "app/clinics" || route.startsWith("app/clinics/{id}") -> "clinic"
        route == "app/booking" || route == "app/journey-live" -> "booking"
        route == "app/formulas" || route.startsWith("app/conditions") || route.startsWith("app/conditions/{id}") -> "tcm"
        route == "app/herbs" || route == "app/mall" -> "mall"
        else -> null
    }

    /**
     * Unknown module keys get a generic fallback label.
     */
    fun moduleLabel(module: String): String = when (module) {
        "booking" -> "预约与服务"
        "clinic" -> "中医诊所"
        "mall" -> "商城"
        "tcm" -> "中医慢病生态"
        "medical" -> "医药服务"
        "online_prescription" -> "在线处方"
        "internet_hospital" -> "互联网诊疗"
        "cross_border" -> "跨境电商平台"
        "third_party_drug" -> "药品第三方平台"
        else -> "该模块"
    }
}
